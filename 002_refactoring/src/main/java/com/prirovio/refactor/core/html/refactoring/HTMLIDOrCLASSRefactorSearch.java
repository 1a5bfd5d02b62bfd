/*
 * Finds every place in the edited file's project where an HTML id or class name is used, so that
 * it can be renamed. performAction runs several case-sensitive regex searches through the Eclipse
 * file search engine: attribute assignments in HTML files, selectors in CSS files, and DOM lookup
 * calls in JS files. processResult filters each search's matched files, getResult narrows each
 * match to the exact span of the old name, and the span is added as a region to the shared
 * RefactorContextInfo. searchResult returns that same object. CSS files count only when the edited
 * file links them with a link tag.
 */
package com.prirovio.refactor.core.html.refactoring;

import com.aptana.core.util.StringUtil;
import com.aptana.editor.common.AbstractThemeableEditor;
import com.aptana.editor.common.util.EditorUtil;
import com.aptana.editor.css.parsing.ast.CSSParseRootNode;
import com.aptana.editor.html.contentassist.HTMLIndexQueryHelper;
import com.aptana.index.core.Index;
import com.aptana.parsing.ast.IParseNode;
import com.aptana.parsing.lexer.IRange;
import com.aptana.parsing.lexer.Range;
import com.prirovio.core.project.MKeyProject;
import com.prirovio.core.utils.RegularUtils;
import com.prirovio.core.utils.URIUtils;
import com.prirovio.refactor.core.js.refactoring.JSRefactorRegion;
import com.prirovio.refactor.core.refactoring.RefactorContextInfo;
import com.prirovio.refactor.core.refactoring.RefactorUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.search.internal.ui.text.FileSearchQuery;
import org.eclipse.search.internal.ui.text.FileSearchResult;
import org.eclipse.search.internal.ui.text.TextSearchPage;
import org.eclipse.search.ui.ISearchResult;
import org.eclipse.search.ui.text.FileTextSearchScope;
import org.eclipse.search.ui.text.Match;
import org.eclipse.ui.IFileEditorInput;

/**
 * Only TextSearchPage's performAction entry point is used; one instance holds the editor's file,
 * project and document for a single rename.
 */
public class HTMLIDOrCLASSRefactorSearch extends TextSearchPage {

	private static final String HTML_TYPE = "html";
	private static final String JS_TYPE = "js";
	private static final String CSS_TYPE = "css";
	IProject _Project;
	/**
	 * The file open in the editor; it always passes filterFile, and its regions are the only ones
	 * marked sure.
	 */
	IFile _IFile;
	RefactorContextInfo refactorInfo;
	IDocument _Document;
	HTMLIndexQueryHelper _queryHelper;

	AbstractThemeableEditor  editor ;
	//store iFile prefrense of js 
	List<String> jsPrefrenseForIFile;

	/**
	 * The editor input must be an IFileEditorInput, or the cast throws ClassCastException.
	 */
	public HTMLIDOrCLASSRefactorSearch(AbstractThemeableEditor targetEditor,
			RefactorContextInfo refactorInfo, int offset) {
		this.editor = targetEditor;
		this._IFile = ((IFileEditorInput) targetEditor.getEditorInput())
				.getFile();
		this._Project = _IFile.getProject();
		this.refactorInfo = refactorInfo;
		this._Document = targetEditor.getDocumentProvider().getDocument(
				targetEditor.getEditorInput());
		this._queryHelper=new HTMLIndexQueryHelper();
		jsPrefrenseForIFile=new ArrayList<String>();
		// Must run after editor, _queryHelper and the list are set, because getIndex reads editor.
		getIFileJSPrefrense(_IFile);
	}

	/**
	 * return result
	 * 
	 * @return
	 */
	public RefactorContextInfo searchResult() {
		// do search
		performAction();

		// This is the object passed to the constructor, now carrying the regions found by every
		// search.
		return refactorInfo;
	}

	@Override
	public boolean performAction() {
		// One-element scope array, so each search covers the whole project.
		IResource[] res = new IResource[1];
		//HTML css js 的prefix比较也不一样
		String htmlPrefix="class";
		//需要转译一次
		String cssPrefix="\\.";
		String jsPrefix1="document.getElementsByClassName\\([\"']";
		String jsPrefix2="className[\\s]*=[\\s]*[\"']";
		if(refactorInfo.isID()){
			htmlPrefix="id";
			cssPrefix="#";
			jsPrefix1="document.getElementById\\([\"']";
			// Empty for ids, since the second JS search runs only for class names.
			jsPrefix2="";
		}
		res[0] = _Project;
		//first search HTML
		String[] extens = getExtends(HTML_TYPE);
		String oldName=refactorInfo.getOldName();
		// Allows at most one word on each side of the name, so class="big btn" matches for btn.
		// class="a b btn" does not. class="btnx" also matches, but getResultRange then finds no
		// delimited name and drops it.
		String searchContent = htmlPrefix+"[\\s]*=[\\s]*[\"'][a-zA-Z0-9]*[\\s]*"+oldName+"[\\s]*[a-zA-Z0-9]*[\"']";
		search(res, searchContent, extens);
		//search css
		extens = getExtends(CSS_TYPE);
		searchContent = cssPrefix+oldName;
		// "\.btn" also matches inside ".btnx"; getResultRange rejects such hits by checking the
		// CSS parse node.
		search(res, searchContent, extens);
		//search JS
		extens = getExtends(JS_TYPE);
		// For example document.getElementById("main") or document.getElementsByClassName('btn').
		searchContent = jsPrefix1+oldName+"[\"']\\)";
		search(res, searchContent, extens);
		if(!refactorInfo.isID()){
			searchContent = jsPrefix2+oldName+"[\"']";
			search(res, searchContent, extens);
			// Matches calls such as classList.add('btn') or classList.toggle("btn").
			searchContent = "classList[\\.](add|remove|item|contains|toggle){1}[\\(][\"']"+oldName+"[\"'][\\)]";
			search(res, searchContent, extens);
		}
		return true;
	}

	private void getIFileJSPrefrense(IFile file){
		Index index=getIndex();
		Map<String, Set<String>> jsMap=_queryHelper.getJSReferences(index);
		// With no reference map, the list stays empty.
		if(jsMap==null){
			return;
		}
		Set<String> set=jsMap.keySet();
		String iFilePath=file.getProjectRelativePath().toString();
		// Each non-blank key whose value set holds the edited file's project-relative path is
		// stored, after conversion by getPath.
		for(String key:set){
			if(StringUtil.isBlank(key)){
				continue;
			}
			Set<String> values=jsMap.get(key);
			if(values.contains(iFilePath)){
				jsPrefrenseForIFile.add(getPath(key));
			}
		}
	}
	/**
	 * search
	 */
	private void search(IResource[] res, String searchContent, String[] extens) {

		FileTextSearchScope fts = FileTextSearchScope.newSearchScope(res,
				extens, false);

		// Arguments are the pattern, regex on, case-sensitive on, and the scope.
		FileSearchQuery isq = new FileSearchQuery(searchContent, true, true, fts);
		// Runs synchronously, so the results are complete when processResult reads them.
		isq.run(new NullProgressMonitor());
		processResult(isq);
	}

	private void processResult(FileSearchQuery isq) {
		ISearchResult isr = isq.getSearchResult();
		if (isr instanceof FileSearchResult) {
			FileSearchResult fsr = (FileSearchResult) isr;
			for (Object o : fsr.getElements()) {
				if (o instanceof IFile) {
					IFile file = (IFile) o;
					// Files rejected by filterFile get no regions at all.
					if (!filterFile(file)) {
						continue;
					}
					// A file whose document cannot be read is skipped; the files that follow
					// still get their results.
					try {
						IDocument document = RefactorUtils
								.getDocumentByIFile(file);
						Match[] matches = fsr.getMatches(o);
						getResult(file, document, matches);
					} catch (CoreException e1) {
						e1.printStackTrace();
					}
				}
			}
		}

	}

	/**
	 * 
	 * @param file
	 * @param document
	 * @param matchs
	 * @throws CoreException
	 */
	private void getResult(IFile file, IDocument document, Match[] matchs)
			throws CoreException {
		// A match whose offsets fall outside the document is printed and skipped; later matches
		// still get their results.
		for (Match match : matchs) {
			try {
				String searchInfo = document
						.get(match.getOffset(), match.getLength());
				String oldName=refactorInfo.getOldName();
				
				IRange resultRange = getResultRange(searchInfo, match,file);
				if (resultRange != null) {
					JSRefactorRegion region = new JSRefactorRegion();
					region.setStartOffset(resultRange.getStartingOffset());
					region.setEndOffset(resultRange.getEndingOffset());

					region.setNewName(refactorInfo.getNewName());
					region.setOldName(oldName);
					region.setTargetFile(file);
					// Only matches in the edited file are marked sure; matches in other files are
					// not.
					if (file.equals(_IFile)) {
						region.setMakeSure(true);
					} else {
						region.setMakeSure(false);
					}
					refactorInfo.addResult(region);
				}
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 
	 * @param searchInfo
	 * @param match
	 * @return
	 * @throws CoreException
	 * @throws BadLocationException
	 */
	private IRange getResultRange(String searchInfo, Match match, IFile file)
			throws CoreException, BadLocationException {

		boolean isID = refactorInfo.isID();
		String oldName = refactorInfo.getOldName();
		int oLength=oldName.length();
		IRange range = null;
		String prefix = "";
		int startOffset = match.getOffset();
		int endOffset = 0;

		String cssSearchInfo = "";
		IDocument document=RefactorUtils.getDocumentByIFile(file);
		if (isID) {
			cssSearchInfo = "#" + oldName;
		} else {
			cssSearchInfo = "." + oldName;
		}
		// Only the CSS pattern can match text exactly equal to "#name" or ".name", because the
		// HTML and JS patterns all include quotes.
		if (searchInfo.equals(cssSearchInfo)) {// css
			try{
				CSSParseRootNode root=RefactorUtils.getCSSParseRoot(document);
				IParseNode node=root.getNodeAtOffset(match.getOffset());
				String tagValue=node.getText();
				// Rejects partial selectors: in ".btnx" the node text is ".btnx", not ".btn". If
				// parsing throws, the error is printed and the match is kept.
				if(!cssSearchInfo.equals(tagValue)){//不相等已返回
					return null;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			// Skips the '#' or '.'. The end offset is the last character of the name: for ".btn"
			// at 100, the range is 101 to 103.
			startOffset++;
			endOffset = startOffset + oLength - 1;
			range = new Range(startOffset, endOffset);
		} else {
			// Delimited forms are tried in order, and the first one found wins. For class="big
			// btn" matched at 200, only " btn\"" is found, at index 10, which gives the range 211
			// to 213.
			prefix = "\"" + oldName + "\"";
			range = getIRange(searchInfo, oLength, range, prefix, startOffset);
			if (range == null) {
				prefix = "\'" + oldName + "\'";
				range = getIRange(searchInfo, oLength, range, prefix,
						startOffset);
			}
			if (range == null) {// if not find
				prefix = " " + oldName + " ";
				range = getIRange(searchInfo, oLength, range, prefix,
						startOffset);
			}
			if(range==null){
				prefix=" "+oldName+"'";
				range=getIRange(searchInfo, oLength, range, prefix, startOffset);
			}
			if(range==null){
				prefix=" "+oldName+"\"";
				range=getIRange(searchInfo, oLength, range, prefix, startOffset);
			}
			if(range==null){
				prefix="'"+oldName+" ";
				range=getIRange(searchInfo, oLength, range, prefix, startOffset);
			}
			if(range==null){
				prefix="\""+oldName+" ";
				range=getIRange(searchInfo, oLength, range, prefix, startOffset);
			}
		}
		return range;
	}

	private IRange getIRange(String searchInfo, int oLength, IRange range,
			String prefix, int startOffset) {
		// Every prefix starts with one delimiter character, hence index + 1 below. If the prefix
		// is absent, range comes back as passed in, which is null at every call site.
		int index = searchInfo.indexOf(prefix);
		int endOffset = 0;
		if (index > -1) {
			startOffset += index + 1;
			endOffset = startOffset + oLength - 1;
			range = new Range(startOffset, endOffset);
		}
		return range;
	}

	/**
	 * filter File
	 * 
	 * @param file
	 * @return
	 */
	private boolean filterFile(IFile file) {

		if (file.equals(_IFile)) {
			return true;
		}

		// 版本 和忽略的文件夹
		String path = file.getProjectRelativePath().toString();
		// Folders that MKeyProject marks as filtered are dropped before any type check, except for
		// the edited file itself.
		if (MKeyProject.isFilterFolder(path)) {
			return false;
		}
		// match html
		if (RefactorUtils.isHTML(file)) {
			return true;
		}

		// match js
		if (RefactorUtils.isJS(file)) {
			return true;
		}

		// match css
		if (RefactorUtils.isCSS(file)) {
			// The edited file's links are parsed again for every CSS file checked, and they are
			// compared as project-relative paths.
			List<String> list=getCSSReferences(_IFile);//found current iFile referenece file
			return list.contains(file.getProjectRelativePath().toString());
		}

		return false;
	}

	/**
	 * 
	 * @param iFile
	 * @return
	 */
	private List<String> getCSSReferences(IFile iFile){
		List<String> list = new ArrayList<>();
		try{
			//get document
			IDocument document=RefactorUtils.getDocumentByIFile(iFile);
			int length=document.getLength();
			String pInfo = null;
			boolean inDocument=true;
			int offset=0;
			// Walks the partitions from offset 0, each one starting where the last ended, and
			// stops after the one that reaches the end. An empty document yields one empty
			// partition and then stops.
			while(inDocument){
				ITypedRegion partition=document.getPartition(offset);
				pInfo=document.get(partition.getOffset(), partition.getLength());
				offset=partition.getOffset()+partition.getLength();
				if(offset>=length){
					inDocument=false;
				}
				pInfo=pInfo.trim();
				if(StringUtil.isNotBlank(pInfo)
					&&pInfo.startsWith("<link ")){
					String regix="href[\\s]*=[\\s]*[\"']([&\\=\\?\\s\\.:/_a-zA-Z0-9\u4e00-\u9fa5-\\\\]*)[\"']";
					String srcvalue=RegularUtils.match(regix, pInfo,1);
					if(StringUtil.isNotBlank(srcvalue)){
						// A leading slash is read as relative to the project root; any other href
						// is resolved against the edited file's project-relative path.
						if(srcvalue.startsWith("/")){//web project 
							srcvalue=srcvalue.substring(1);
						}else{
							srcvalue=URIUtils.resolveURI(iFile.getProjectRelativePath().toString(), srcvalue);
						}
						list.add(srcvalue);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Strips "file:/", then the project location, then a leading slash; for example
	 * "/ws/proj/js/app.js" with location "/ws/proj" becomes "js/app.js".
	 */
	private String getPath(String key){
		String prefix="file:/";
		String path=key;
		if(path.startsWith(prefix)){
			path=path.substring(prefix.length());
		}
		String projectPath=_Project.getLocation().toString();
		if(path.startsWith(projectPath)){
			path=path.substring(projectPath.length());
		}
		if(path.startsWith("/")){
			path=path.substring(1);
		}
		return path;
	}
	
	protected Index getIndex() {
		return EditorUtil.getIndex(editor);
	}

	/**
	 * For example, an extension list {"js"} with edited file index.html gives {"*.js",
	 * "index.html"}, so the edited file is searched by every pattern whatever its extension.
	 */
	private String[] getExtends(String type) {
		String[] htmlExtends = new String[1];
		if (type.equals(HTML_TYPE)) {
			htmlExtends = RefactorUtils.HTML_EXTENDTIONS;
		} else if (type.equals(JS_TYPE)) {
			htmlExtends = RefactorUtils.JS_EXTENDTIONS;
		} else if (type.equals(CSS_TYPE)) {
			htmlExtends = RefactorUtils.CSS_EXTENDTIONS;
		}

		int htmlExtendLength = htmlExtends.length;
		String[] extens = new String[htmlExtendLength + 1];
		for (int i = 0; i < htmlExtendLength; i++) {
			extens[i] = "*." + htmlExtends[i];
		}
		// add current file name
		extens[htmlExtendLength] = _IFile.getName();
		return extens;
	}
}
