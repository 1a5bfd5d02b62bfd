with_defaults :scope => 'source.js' do
  snippet 'function' do |s|
    s.trigger = 'fun'
    s.expansion = "function ${1:name}(${2}) {\n\t$0\n}"
  end
  snippet 'getElementById' do |s|
    s.trigger = 'dg'
    s.expansion = "document.getElementById('${1:id}')"
  end
end
