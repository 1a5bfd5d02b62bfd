# snippets of the js ruble
require 'ruble'
