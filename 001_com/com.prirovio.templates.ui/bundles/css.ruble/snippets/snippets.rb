# snippets of the css ruble
require 'ruble'
