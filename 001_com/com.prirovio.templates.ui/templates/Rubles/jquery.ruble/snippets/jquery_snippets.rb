with_defaults :scope => 'source.js' do
  snippet 'document ready' do |s|
    s.trigger = 'ready'
    s.expansion = "\$(function() {\n\t$0\n});"
  end
end
