with_defaults :scope => 'text.html' do
  snippet 'HTML5 document' do |s|
    s.trigger = 'html5'
    s.expansion = "<!DOCTYPE html>\n<html>\n<head>\n\t<meta charset=\"utf-8\">\n\t<title>${1}</title>\n</head>\n<body>\n\t$0\n</body>\n</html>"
  end
  snippet 'Link to a style sheet' do |s|
    s.trigger = 'link'
    s.expansion = '<link rel="stylesheet" href="${1:css/style.css}">'
  end
end
