# snippets of the html ruble
require 'ruble'
