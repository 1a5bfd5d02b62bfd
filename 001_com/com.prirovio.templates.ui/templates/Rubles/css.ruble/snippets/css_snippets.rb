with_defaults :scope => 'source.css' do
  snippet 'rule' do |s|
    s.trigger = 'rule'
    s.expansion = "${1:selector} {\n\t$0\n}"
  end
end
