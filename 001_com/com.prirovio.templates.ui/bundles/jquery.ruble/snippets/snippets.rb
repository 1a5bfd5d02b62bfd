# snippets of the jquery ruble
require 'ruble'
