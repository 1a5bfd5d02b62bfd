/*
 * Runs a borderless first-run wizard and a settings panel for picking an editor color theme, a
 * screen brightness value and the editor font. The constructor builds a child shell over the
 * parent and opens either the gray-scale test page or the settings panel. Pages are swapped by
 * disposing the single themeComposite and building a new one in its place, and pageType records
 * which page the right-arrow key opens next. Theme choices go through performDefaultTheme and font
 * choices through setDefaultFont; both post change events that come back into themeChanged and
 * fontChanged, which resync the panel only while isSetting is true. The first-seen default theme,
 * brightness and font are kept in static fields and written once to preferences, so the reset
 * button can restore them later.
 */
package com.prirovio.ui;

import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.EclipseUtil;
import com.aptana.core.util.StringUtil;
import com.aptana.editor.common.contentassist.ImageSelectWidget;
import com.aptana.swt.webkitbrowser.WebKitBrowser;
import com.aptana.theme.IThemeChangeListener;
import com.aptana.theme.IThemeManager;
import com.aptana.theme.Theme;
import com.aptana.theme.ThemePlugin;
import com.prirovio.core.utils.ThemeUtils;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FontDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.internal.themes.ThemeElementHelper;
import org.eclipse.ui.themes.ITheme;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Listens for key releases on the shell and on most child composites, because SWT sends key events
 * only to the focused control. It also listens for theme and font change events from the theme
 * manager from construction until close removes it.
 */
public class DefaultThemeUI implements KeyListener, IThemeChangeListener
{

	/**
	 * Own borderless window, created as a child of parent. configureSettings sizes it to the
	 * settings background image plus a one-pixel frame on each side.
	 */
	private Shell shell;
	/**
	 * Disabled while this shell is open and enabled again by close, so the user can only work in
	 * this window meanwhile.
	 */
	private Shell parent;
	private Composite themeComposite;
	/**
	 * Size of the wizard pages that are centered inside parentShellRectangle (directions and
	 * preview). Static, so every instance shares the same values.
	 */
	private static int themeCompositeWidth = 825;
	private static int themeCompositeHeight = 500;
	/**
	 * Height of the strip at the bottom of each wizard page that holds the next button;
	 * createNextPageComposite places that strip at settingsHeight minus this value.
	 */
	private static int nextPageCompositeHeight = 120;
	private Rectangle parentShellRectangle;
	
	private Image bgImage;
	
	private Composite nextPageComposite;
	/**
	 * Page that the right-arrow key builds through verifyPageType. createNextPageComposite sets it
	 * each time a wizard page is built.
	 */
	private PageType pageType;
	
	private static final String LIGHT_SMOOVIE_THEME_NAME = "绿柔-淡雅";
	private static final String DARK_SMOOVIE_THEME_NAME = "绿柔-温暖";
	private static final String MID_SMOOVIE_THEME_NAME = "绿柔-饱满";
	private static final String MONOKAI_SMOOVIE_THEME_NAME = "Monokai";
	
	/**
	 * Theme applied by the next button and by the setup page. A gray-patch click replaces it, and
	 * so does the current theme's name when the settings panel is built.
	 */
	private String defaultTheme = MID_SMOOVIE_THEME_NAME;
	/**
	 * First-seen defaults that resetDefaultSettings restores. They are static, so they outlive
	 * this shell and are shared with later instances; an empty string or null means no default has
	 * been recorded yet.
	 */
	private static String SYSTEM_DEFAULT_THEME = "";
	private static Font SYSTEM_DEFAULT_FONT = null;
	/**
	 * Top of the brightness scale. The slider maps the thumb's position along the track to
	 * 0..maxBright, and getOffset maps a brightness back to a track position.
	 */
	private int  maxBright = 256;
	/**
	 * True between mouse down and mouse up on the slider thumb. Mouse moves change the brightness
	 * only while it is set.
	 */
	private boolean isMouseDown = false;
	/**
	 * Theme that was current when the settings panel was built; it drives the panel's initial
	 * highlight.
	 */
	private Theme defaultCurrentTheme;
	
	private int defaultBright;
	private static String SYSTEM_DEFAULT_BRIGHT = "";
	
	private Font defaultFont;
	private Image checkOKImg;
	private Composite setBrightComposite;
	private ImageSelectWidget midThemeImgWidget;
	private ImageSelectWidget darkThemeImgWidget;
	private ImageSelectWidget lightThemeImgWidget;
	private ImageSelectWidget brightImgWidget;
	private ImageSelectWidget monokaiImgWidget;
	private ImageSelectWidget offsetImgWidget;
	private ImageSelectWidget nextImageWidget;
	
	private Text fontText;
	private static Color selectColor;
	private Color unableBgColor;
	private Color enableLabelColor;
	/**
	 * True only while the settings panel is shown. It makes keyReleased use the Alt shortcuts
	 * instead of right-arrow navigation, and it lets themeChanged and fontChanged touch the panel
	 * widgets, which exist only in that state.
	 */
	private boolean isSetting = false;
	
	/**
	 * Text made of a prefix plus the number of the gray patch last clicked. performDefaultTheme
	 * stores it on the theme through setGray; it stays null until a patch is clicked.
	 */
	StringBuffer selectGray = null;
	private Image setBgImage;
	/**
	 * Layout heights used by the settings panel: titleHeight for the header strip, bottomHeight
	 * for the button row. createSettings fits its area between the two.
	 */
	private int titleHeight = 55;
	private int settingsWidth;
	private int settingsHeight;
	private int bottomHeight = 60;
	private Label brightLabel;
	private Label brightText;
	private Composite brightTextComposite;
	/**
	 * Size of the brightness tooltip label. The composite around it is 2 px larger, which leaves a
	 * 1 px gray border.
	 */
	private int brightTextHeight = 15;
	private int brightTextWidth  = 25;
	private ImageSelectWidget changeFontImgWidget;
	private Composite monokaiComposite;
	private Label fontLabel;
	/**
	 * Key under which monokaiImgWidget stores "true" or "false" as widget data. The mouse-exit
	 * handler reads it so the tip panel stays visible while that theme is selected.
	 */
	private String monokaiIsSelected = "isSelected";
	
	/**
	 * When isHandler is false and the SETTHEMEKEY preference is "true", the wizard has already
	 * been completed and the constructor returns without creating any widgets. Otherwise it loads
	 * the stored defaults, builds the shell, and opens the settings panel if isHandler is true or
	 * the gray-scale test page if not.
	 */
	public DefaultThemeUI(Shell parentShell, boolean isHandler){
		String isSetTheme = UiActivator.getDefault().getPreferenceStore().getString(UiActivator.SETTHEMEKEY);
		if("true".equals(isSetTheme) && !isHandler){
			return;
		}
		
		String sysDefaultTheme = UiActivator.getDefault().getPreferenceStore().getString(UiActivator.SYSTEM_DEFAULT_THEME_KEY);
		// Loaded defaults replace the static values only when they are non-blank, so a value
		// recorded earlier in this session survives an empty preference.
		if(StringUtil.isNotBlank(sysDefaultTheme)){
			SYSTEM_DEFAULT_THEME = sysDefaultTheme;
		}

		String sysDefaultBright = UiActivator.getDefault().getPreferenceStore().getString(UiActivator.SYSTEM_DEFAULT_BRIGHT_KEY);
		if(StringUtil.isNotBlank(sysDefaultBright)){
			SYSTEM_DEFAULT_BRIGHT = sysDefaultBright;
		}
		
		String sysDefaultFontdata = UiActivator.getDefault().getPreferenceStore().getString("default_fontdata");
		// The font default is stored as "name|height". indexOf(...) > 0 requires a separator that
		// is not the first character. For example "Consolas|11" splits into "Consolas" and 11 and
		// gives a plain 11-point font.
		if (StringUtil.isNotBlank(sysDefaultFontdata) && sysDefaultFontdata.indexOf("|") > 0) {
			String[] fontdata = sysDefaultFontdata.split("\\|");
			SYSTEM_DEFAULT_FONT = new Font(parentShell.getDisplay(), fontdata[0], Integer.valueOf(fontdata[1]), SWT.NULL);
		}
		
		this.parent = parentShell;
		// NO_TRIM gives a window with no title bar or border. The frame comes from the shell's
		// gray background showing around themeComposite, which is placed at (1,1).
		shell = new Shell(parentShell, SWT.NO_TRIM | SWT.SINGLE);
		selectColor = new Color(shell.getDisplay(), 52, 153, 77);
		unableBgColor = new Color(shell.getDisplay(), 245, 245, 245);
		// Parent bounds are captured once. Both the centering in configureSettings and the layout
		// of the directions and preview pages use this snapshot.
		parentShellRectangle = parentShell.getBounds();
		bgImage = UiActivator.getImage("icons/theme/bg.png");
		
		enableLabelColor= new Color(shell.getDisplay(), 0, 0, 0);
		
		shell.addKeyListener(this);
		shell.setBackground(new Color(shell.getDisplay(),100,100,100));
		
		// configureSettings must run before any page is built, because it sets settingsWidth and
		// settingsHeight, which the page builders use for layout.
		configureSettings();
		
		IThemeManager themeManager = ThemePlugin.getDefault().getThemeManager();
		// Registered before the first page is built, so theme changes made from the panel come
		// back through themeChanged.
		themeManager.addThemeChangeListener(this);
		
		if(isHandler){
			createSetBrightComposite();
		}else{
			createSelectComposite();
		}
		
		// The parent is disabled before the shell opens, which makes this window behave as modal
		// until close enables the parent again.
		parentShell.setEnabled(false);
		shell.open();
	}
	
	/**
	 * Builds the directions page. The shell is stretched over the whole parent area, and an
	 * 825x500 area is centered inside it with the directions image centered in its upper part. The
	 * next strip points to the preview page.
	 */
	private void createDirectionsComposite(){
		disposeThemeComposite();
		isSetting = false;
		
		shell.setBounds(parentShellRectangle);
		shell.setFocus();
		shell.setBackgroundImage(bgImage);
		parent.setEnabled(false);

		themeComposite = new Composite(shell, SWT.NONE);
		// Centering offset. For example, with a parent 1225 px wide, (1225 - 825) / 2 = 200.
		int x = (parentShellRectangle.width - themeCompositeWidth)/2;
		int y = (parentShellRectangle.height - themeCompositeHeight)/2;
		themeComposite.setBounds(x, y, themeCompositeWidth, themeCompositeHeight);
		themeComposite.setBackgroundImage(bgImage);
		themeComposite.addKeyListener(this);
		
		Composite directionsComposite = new Composite(themeComposite, SWT.CENTER);
		Image directionImage = UiActivator.getImage("icons/theme/directions.png");
		directionsComposite.setBackgroundImage(bgImage);
		directionsComposite.setBounds(0, 0, themeCompositeWidth, themeCompositeHeight-nextPageCompositeHeight);
		directionsComposite.addKeyListener(this);
		
		ImageSelectWidget imageSelectWidget = new ImageSelectWidget(directionsComposite, directionImage);
		imageSelectWidget.setBackgroundImage(bgImage);
		imageSelectWidget.setBounds((themeCompositeWidth - directionImage.getImageData().width)/2, 
				(themeCompositeHeight - nextPageCompositeHeight - directionImage.getImageData().height)/2,
				directionImage.getImageData().width, directionImage.getImageData().height);
		imageSelectWidget.setCursorStyle(SWT.NONE);
		imageSelectWidget.addKeyListener(this);
		
		createNextPageComposite(PageType.SHOWSMOOVIEPAGE);
	}
	

	/**
	 * Disposing the composite also disposes every child, so each page builder starts again from an
	 * empty shell. The isDisposed check allows a second call once a page is already gone.
	 */
	private void disposeThemeComposite(){
		if(themeComposite != null && !themeComposite.isDisposed()){
			themeComposite.dispose();
		}
	}
	
	/**
	 * Adds the next-button strip to the current themeComposite and records the page that the
	 * right-arrow key should open after this one.
	 */
	private void createNextPageComposite(PageType pageType){
		this.pageType = pageType;
		
		nextPageComposite = new Composite(themeComposite, SWT.NONE);
		nextPageComposite.setBackgroundImage(bgImage);
		nextPageComposite.setBounds(0, settingsHeight - nextPageCompositeHeight, settingsWidth, nextPageCompositeHeight);
		
		Image nextImage = UiActivator.getImage("icons/theme/next.png");
		
		nextImageWidget = new ImageSelectWidget(nextPageComposite, nextImage);
		nextImageWidget.setBackgroundImage(bgImage);
		// The button is centered horizontally and placed one third of the way down the free
		// height. For example, a 120 px strip with a 60 px image gives y = (120 - 60) / 3 = 20.
		nextImageWidget.setBounds((settingsWidth - nextImage.getImageData().width) / 2,
				(nextPageCompositeHeight - nextImage.getImageData().height) / 3,
				nextImage.getImageData().width, nextImage.getImageData().height);
		
		nextImageWidget.addMouseListener(new MouseListener(){
			@Override
			public void mouseUp(MouseEvent e) {
				// A click goes straight to the settings panel: it applies defaultTheme, installs
				// the default font, saves preferences and builds the panel. The right-arrow key
				// instead opens the page stored in pageType.
				performDefaultTheme(defaultTheme);
				
				Font font = null;
				// Every theme except LIGHT_SMOOVIE_THEME_NAME gets consolas 11; the light theme
				// gets Courier New 10. The same rule is repeated in the setup page and in the
				// theme thumbnails' listener.
				if(!defaultTheme.equals(LIGHT_SMOOVIE_THEME_NAME)){
					font = new Font(shell.getDisplay(), "consolas", 11, SWT.NONE);
				}else{
					font = new Font(shell.getDisplay(), "Courier New", 10, SWT.NONE);
				}
				
				setDefaultFont(font);
				
				// The first font installed here becomes the reset default, and only when none was
				// loaded from preferences.
				if(null == SYSTEM_DEFAULT_FONT){
					SYSTEM_DEFAULT_FONT =font;
				}
				
				// Preferences are saved before the panel is built, so SETTHEMEKEY is already
				// "true" once the user can see the settings.
				savePreferenceStore();
				createSetBrightComposite();
			}

			@Override
			public void mouseDown(MouseEvent e) {
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
			}
			
		});
		
		nextImageWidget.addKeyListener(this);
		// The strip starts disabled. A disabled SWT composite blocks input to its children, so the
		// button ignores clicks until enableNextPageComposite(true) runs after a gray patch is
		// picked.
		nextPageComposite.setEnabled(false);
	}
	
	/**
	 * Builds the page recorded in pageType, which is how the right-arrow key moves forward. It
	 * does nothing when no next strip exists or the strip has been disposed.
	 */
	protected void verifyPageType() {
		if(null == nextPageComposite || nextPageComposite.isDisposed()){
			return;
		}
		switch (pageType) {
		case DIRECTIONSPAGE:
			createDirectionsComposite();
			break;
		case SHOWSMOOVIEPAGE:
			createShowSmoovieComposite();
			break;
		case SELECTPAGE:
			createSelectComposite();
			break;
		case SETUPPAGE:
			createSetupComposite();
			break;
		default:
			createDirectionsComposite();
			break;	
		}
	}


		/**
		 * Builds the preview page inside the centered 825x500 area: an image at the top with a
		 * link under it, then a next strip that points to the gray-scale selection page.
		 */
		private void createShowSmoovieComposite(){
			disposeThemeComposite();
			isSetting = false;
			
			themeComposite = new Composite(shell , SWT.NONE);
			int x = (parentShellRectangle.width - themeCompositeWidth)/2;
			int y = (parentShellRectangle.height - themeCompositeHeight)/2;
			themeComposite.setBounds(x, y, themeCompositeWidth, themeCompositeHeight);
			themeComposite.setBackgroundImage(bgImage);
			themeComposite.addKeyListener(this);
			
			Composite showSmoovieComposite = new Composite(themeComposite, SWT.NONE);
			Image showSmoovieImage = UiActivator.getImage("icons/theme/showSmoovie.png");
			showSmoovieComposite.setBackgroundImage(bgImage);
			showSmoovieComposite.setBounds(0, 0, themeCompositeWidth,themeCompositeHeight-nextPageCompositeHeight);
			showSmoovieComposite.addKeyListener(this);

			ImageSelectWidget imageSelectWidget = new ImageSelectWidget(showSmoovieComposite, showSmoovieImage);
			imageSelectWidget.setBackgroundImage(bgImage);
			// The image is centered horizontally at y = 0. The link is placed 9 px right of the
			// image's left edge and 3 px below its bottom.
			imageSelectWidget.setBounds((themeCompositeWidth - showSmoovieImage.getImageData().width)/2, 
					0,
					showSmoovieImage.getImageData().width, showSmoovieImage.getImageData().height);
			imageSelectWidget.setCursorStyle(SWT.NONE);
			imageSelectWidget.addKeyListener(this);

			Link link = new Link(showSmoovieComposite, SWT.NONE);
			link.setText(MessageFormat.format("<a>{0}</a>", "如何保护视力健康？"));
			link.setBounds((themeCompositeWidth - showSmoovieImage.getImageData().width)/2+9, 
					showSmoovieImage.getImageData().height+3,
					300,
					18);
			link.setBackgroundImage(bgImage);
			link.addKeyListener(this);
			
			link.addSelectionListener(new SelectionListener(){
				@Override
				public void widgetSelected(SelectionEvent arg0) {
					// Selecting the link only writes a trace entry to the IDE log.
					IdeLog.logTrace(UiActivator.getDefault(), "======如何保护视力健康======");
				}
				
				@Override
				public void widgetDefaultSelected(SelectionEvent arg0) {
					
				}
				
			});
			
			createNextPageComposite(PageType.SELECTPAGE);
		}

	
		
		/**
		 * Builds the gray-scale test: 14 patches in a row, named light_1 to light_14. Clicking a
		 * patch highlights it, picks a theme from its number and enables the next strip, which
		 * points to the setup page.
		 */
		private void createSelectComposite(){
			disposeThemeComposite();
			isSetting = false;
			
			
			createThemeComposite();
			
			Composite selectComposite = new Composite(themeComposite, SWT.NONE);
			selectComposite.setBackgroundImage(bgImage);
			selectComposite.setBounds(0, 0, settingsWidth, settingsHeight-nextPageCompositeHeight);
			selectComposite.addKeyListener(this);
			
			Image lightImg = UiActivator.getImage("icons/theme/light_1.png");
			// Holds every patch widget so a click can reset the highlight on the other patches.
			final HashSet<ImageSelectWidget> imageSelectWidgets = new HashSet<ImageSelectWidget>();
			final int rightPrefix = 12;
			final int bottomPrefix = 17;
			final int lightImgCount = 14;
			// Left margin that centers the row, counting the 12 px gap after each of the 14
			// patches. For example, settingsWidth 800 and 40 px patches give (800 - 560 - 168) / 2
			// = 36.
			int mleft =(settingsWidth - lightImg.getImageData().width * lightImgCount - rightPrefix * lightImgCount)/2;
			int mtop = 40;
			
			int mtop_ = 30;
			
			
			
			Label selectLabel = new Label(selectComposite, SWT.NONE);
			selectLabel.setText("根据你的显示器特点，为你设计最护眼的主题");
			Font font = new Font(selectComposite.getDisplay(), "微软雅黑", 20, SWT.BOLD);
			selectLabel.setFont(font);
			selectLabel.setBounds(mleft, mtop, settingsWidth - mleft, 50);
			selectLabel.setBackgroundImage(bgImage);
			selectLabel.setForeground(new Color(selectComposite.getDisplay(), 52, 153, 77));
			selectLabel.pack();
			
			Label showM = new Label(selectComposite, SWT.NONE);
			showM.setText("HBuilder的绿柔主题不是简单的配色，它超越了是否好看的概念，而是追求舒适、护眼、养心。");
			showM.setBounds(mleft, selectLabel.getBounds().height + mtop + mtop_, 10, 10);
			showM.setBackgroundImage(bgImage);
			showM.setForeground(new Color(selectComposite.getDisplay(), 52, 153, 77));
			showM.pack();
			
			Label showM1 = new Label(selectComposite, SWT.NONE);
			showM1.setText("它结合了色彩生理学和色彩心理学，并补充了显示器灰阶、亮度等参考值，综合设计而成。");
			showM1.setBounds(mleft, selectLabel.getBounds().height + mtop + mtop_ + 20, 10, 10);
			showM1.setBackgroundImage(bgImage);
			showM1.setForeground(new Color(selectComposite.getDisplay(), 52, 153, 77));
			showM1.pack();
			
			// Top of the patch row. For example, settingsHeight 500 and a 35 px title label give
			// 500 - (40 + 70 + 60 + 120) + 10 = 220.
			int height = settingsHeight  - (mtop + selectLabel.getBounds().height * 2 + mtop_ * 2 + nextPageCompositeHeight) + 10;
			for(int i=0; i<lightImgCount; i++){
			
				Composite lightComposite = new Composite(selectComposite, SWT.NONE);
				lightComposite.setBackgroundImage(bgImage);
				lightImg = UiActivator.getImage("icons/theme/light_" + (i+1) + ".png");
				// Patch i sits at mleft + i * (width + 12). Each composite is 17 px taller than
				// its image, which leaves room under the patch.
				lightComposite.setBounds(lightImg.getImageData().width * i + rightPrefix * i + mleft, height, lightImg.getImageData().width,
						lightImg.getImageData().height + bottomPrefix);
				
				final ImageSelectWidget lightImageWidget = new ImageSelectWidget(lightComposite, lightImg);
				// A fresh final copy of the 1-based patch number, so each anonymous listener
				// captures its own value.
				final int imageOrder = i+1;
				MouseListener mouseListener = new MouseListener(){
					@Override
					public void mouseUp(MouseEvent e) {
					}

					@Override
					public void mouseDown(MouseEvent e) {
					
						// The background image is removed so that selectColor shows through as the
						// highlight behind the clicked patch.
						lightImageWidget.setBackgroundImage(null);
						lightImageWidget.setBackground(selectColor);
						lightImageWidget.redraw();
						lightImageWidget.update();
						
						// The listener walks a copy of the set, so the set is not iterated
						// directly while widgets are being redrawn.
						List<ImageSelectWidget>	result = new ArrayList<ImageSelectWidget>(imageSelectWidgets);
						for(ImageSelectWidget  imgWidget:result){
							if(imgWidget != lightImageWidget){
								imgWidget.setBackgroundImage(bgImage);
								imgWidget.setBackground(null);
								imgWidget.redraw();
								imgWidget.update();
							}
						}
						// The lightest gray patch the user can still see decides the theme
						if(imageOrder > 12){
							defaultTheme = LIGHT_SMOOVIE_THEME_NAME;
						}else if(imageOrder < 11){
							defaultTheme = DARK_SMOOVIE_THEME_NAME;
						}else{
							defaultTheme = MID_SMOOVIE_THEME_NAME;
						}
						
						// Only the first pick in a session becomes the reset default, and only
						// when none was loaded. Later clicks change defaultTheme but not
						// SYSTEM_DEFAULT_THEME.
						if(StringUtil.isBlank(SYSTEM_DEFAULT_THEME)){
							SYSTEM_DEFAULT_THEME = defaultTheme;
						}
						
						enableNextPageComposite(true);
						// The buffer is rebuilt on each click, so the last patch clicked is the
						// one recorded.
						selectGray = new StringBuffer();
						selectGray.append("灰度色阶：").append(imageOrder);
					}

					@Override
					public void mouseDoubleClick(MouseEvent e) {
					}
				};
				lightImageWidget.setBackgroundImage(bgImage);
				lightImageWidget.setBounds(0, 0, lightImg.getImageData().width, lightImg.getImageData().height);
				lightImageWidget.addMouseListener(mouseListener);
				
				imageSelectWidgets.add(lightImageWidget);
				
			}
			
			Label showM2 = new Label(selectComposite, SWT.NONE);
			showM2.setText("上图是显示器灰度色阶，请用自然的方式选择你能看清的最浅色块。这不是考察你的视力，请勿盯着或趴在显示器上分辨");
			// The hint is placed 20 px below the patch images. lightImg holds the last patch
			// loaded in the loop, so its height is used.
			showM2.setBounds(mleft, height + lightImg.getImageData().height + 20, 10, 10);
			showM2.setBackgroundImage(bgImage);
			showM2.setForeground(new Color(selectComposite.getDisplay(), 84, 84, 84));
			showM2.pack();
		
			createNextPageComposite(PageType.SETUPPAGE);
		}
	
	/**
	 * Loads the settings background image and takes its size as the panel size. The shell is then
	 * centered on the parent in display coordinates, 10 px lower, with 2 px extra for the frame.
	 * For example, a parent at x 100 and 1200 px wide with settingsWidth 800 gives x = (1200 -
	 * 800) / 2 + 100 = 300.
	 */
	private void configureSettings() {
		setBgImage = UiActivator.getImage("icons/theme/set_bg.png");
		settingsWidth = setBgImage.getImageData().width;
		settingsHeight = setBgImage.getImageData().height;

		shell.setBounds((parentShellRectangle.width-settingsWidth)/2 + parentShellRectangle.x,
			(parentShellRectangle.height-settingsHeight)/2+10 + parentShellRectangle.y,
			settingsWidth+2, settingsHeight+2
		);
		shell.redraw();
		shell.update();
		
		// Alpha 255 makes the shell fully opaque.
		shell.setAlpha(255);
		shell.setBackgroundImage(null);

		shell.setFocus();
	}
	
	
	/**
	 * Places the page area at (1,1), so one pixel of the shell's gray background stays visible
	 * around it as a frame.
	 */
	private void  createThemeComposite(){
		themeComposite = new Composite(shell, SWT.NONE);
		themeComposite.setBounds(1,1,settingsWidth, settingsHeight);
		themeComposite.setBackgroundImage(bgImage);
		themeComposite.addKeyListener(this);
	}

	/**
	 * Shows the setup page for about a second, then applies the chosen theme and font, saves
	 * preferences and switches to the settings panel.
	 */
	private void createSetupComposite(){
		// asyncExec only queues the runnable, so the synchronous page building below runs first.
		// The sleep happens on a worker thread so the UI thread stays responsive, and the inner
		// asyncExec brings the widget work back to the UI thread, where SWT requires it to run.
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Display.getDefault().asyncExec(new Runnable() {

							@Override
							public void run() {
								// Same steps as a click on the next button: theme, then the font
								// that suits that theme, the first-seen font default, saving, and
								// finally the settings panel.
								performDefaultTheme(defaultTheme);
								
								Font font = null;
								if(!defaultTheme.equals(LIGHT_SMOOVIE_THEME_NAME)){
									font = new Font(shell.getDisplay(), "consolas", 11, SWT.NONE);
								}else{
									font = new Font(shell.getDisplay(), "Courier New", 10, SWT.NONE);
								}
								
								setDefaultFont(font);
								
								if(null == SYSTEM_DEFAULT_FONT){
									SYSTEM_DEFAULT_FONT =font;
								}
								
								savePreferenceStore();
								createSetBrightComposite();
							}
						});
					}
				}).start();
				
			}
		});
		disposeThemeComposite();
		isSetting = false;

		createThemeComposite();
		
		Composite directionsComposite = new Composite(themeComposite, SWT.CENTER);
		Image setupImage = UiActivator.getImage("icons/theme/setup.png");
		directionsComposite.setBackgroundImage(bgImage);
		directionsComposite.setBounds(0, 0, settingsWidth,settingsHeight-nextPageCompositeHeight);
		WebKitBrowser browser = new WebKitBrowser(directionsComposite, SWT.NONE);
		// The browser is as wide as setup.png, centered, at y 130 and 50 px high.
		browser.setBounds((settingsWidth - setupImage.getImageData().width)/2, 130, setupImage.getImageData().width, 50);
		
		try {
			// FileLocator.toFileURL turns the bundle entry into a file URL the browser can load.
			// If it fails, the browser shows nothing and the page is still built.
			String url = FileLocator.toFileURL(UiActivator.getDefault().getBundle().getResource("template/setupTheme.html")).toString();
			browser.setUrl(url);
		} catch (IOException e) {
			e.printStackTrace();
		}
        
		Label label = new Label(directionsComposite, SWT.NONE);
		label.setText("绿柔，将为你而生");
		Font font = new Font(directionsComposite.getDisplay(), "微软雅黑", 20, SWT.BOLD);
		label.setFont(font);
		// The label is placed 10 px below the browser, aligned with its left edge; pack then sizes
		// it to its text.
		label.setBounds(browser.getBounds().x, 130 + browser.getBounds().height + 10, 10, 10);
		label.setBackgroundImage(bgImage);
		label.setForeground(new Color(directionsComposite.getDisplay(), 32, 32, 32));
		label.pack();
	}
	
	/**
	 * Builds the settings panel. isSetting is set first, so key shortcuts and change events target
	 * this panel. The order title, settings, bottom matters only for stacking; each part has fixed
	 * bounds.
	 */
	private void createSetBrightComposite(){
		disposeThemeComposite();
		isSetting = true;

		themeComposite = new Composite(shell, SWT.NONE);
		themeComposite.setBounds(1,1,settingsWidth, settingsHeight);
		themeComposite.setBackgroundImage(bgImage);
		
		createTitle();
		createSettings();
		createBottom();
	}
	
	/**
	 * Builds the bottom button row. Restart and a help image sit at the left. OK, Reset and
	 * Advanced are laid out from the right edge leftward, and each of these swaps to its pressed
	 * image on mouse down and back on mouse up before acting.
	 */
	private void createBottom() {
		Composite bottomComposite = new Composite(themeComposite, SWT.NONE);
		bottomComposite.setBounds(0, settingsHeight - bottomHeight, settingsWidth, bottomHeight);
		bottomComposite.setBackgroundImage(bgImage);

		Image restartImg = UiActivator.getImage("icons/theme/restart.png");
		final ImageSelectWidget  imageSelectWidget = new ImageSelectWidget(bottomComposite, restartImg);
		imageSelectWidget.setBounds(20, 5, restartImg.getImageData().width, restartImg.getImageData().height);
		imageSelectWidget.setBackgroundImage(bgImage);
		imageSelectWidget.addMouseListener(new MouseListener(){
			@Override
			public void mouseUp(MouseEvent e) {
				// Going back to the gray-scale test disposes the panel and sets isSetting to
				// false.
				createSelectComposite();
			}

			@Override
			public void mouseDown(MouseEvent arg0) {
			}

			@Override
			public void mouseDoubleClick(MouseEvent arg0) {
			}
		});

		Image lrImg = UiActivator.getImage("icons/theme/lvrou.png");
		ImageSelectWidget lrImgWidget = new ImageSelectWidget(bottomComposite, lrImg);
		lrImgWidget.setBounds(restartImg.getImageData().width + 40, 5,lrImg.getImageData().width,lrImg.getImageData().height);
		lrImgWidget.setBackgroundImage(bgImage);
		lrImgWidget.addMouseListener(new MouseListener(){
			@Override
			public void mouseUp(MouseEvent e) {
				openURL("http://www.vendor.example/readme/#title2");
			}

			@Override
			public void mouseDown(MouseEvent arg0) {
			}

			@Override
			public void mouseDoubleClick(MouseEvent arg0) {
			}
		});

		final Image okUpImg = UiActivator.getImage("icons/theme/OK_Close_up.png");
		final Image okDownImg = UiActivator.getImage("icons/theme/OK_Close_down.png");
		final ImageSelectWidget  okUpImgWidget = new ImageSelectWidget(bottomComposite, okUpImg);
		// Right-to-left layout. For example, with settingsWidth 800, a 100 px OK button, an 80 px
		// reset button and a 90 px advanced button, they land at x 685, 585 and 475, with 20 px
		// gaps.
		int okUpx = settingsWidth - okUpImg.getImageData().width - 15;
		okUpImgWidget.setBounds(okUpx, 0, okUpImg.getImageData().width, okUpImg.getImageData().height);
		okUpImgWidget.setBackgroundImage(bgImage);
		okUpImgWidget.setToolTipText("再次打开本界面点击菜单工具-视觉主题设置");
		okUpImgWidget.addMouseListener(new MouseListener(){
			@Override
			public void mouseUp(MouseEvent e) {
				okUpImgWidget.setImage(okUpImg);
				okUpImgWidget.redraw();
				okUpImgWidget.update();
				
				// close enables the parent again, closes this shell and removes the theme
				// listener.
				close();
			}
			@Override
			public void mouseDown(MouseEvent arg0) {
				okUpImgWidget.setImage(okDownImg);
				okUpImgWidget.redraw();
				okUpImgWidget.update();
			}

			@Override
			public void mouseDoubleClick(MouseEvent arg0) {
			}
		});

		final Image resetUpImg = UiActivator.getImage("icons/theme/reset_up.png");
		final Image resetDownImg = UiActivator.getImage("icons/theme/reset_down.png");
		final ImageSelectWidget  resetUpImgWidget = new ImageSelectWidget(bottomComposite, resetUpImg);
		int resetUpx = okUpx - resetUpImg.getImageData().width - 20;
		resetUpImgWidget.setBounds(resetUpx, 0,resetUpImg.getImageData().width, resetUpImg.getImageData().height);
		resetUpImgWidget.setBackgroundImage(bgImage);
		resetUpImgWidget.addMouseListener(new MouseListener(){
			@Override
			public void mouseUp(MouseEvent e) {
				resetUpImgWidget.setImage(resetUpImg);
				resetUpImgWidget.redraw();
				resetUpImgWidget.update();

				resetDefaultSettings();
			}
			@Override
			public void mouseDown(MouseEvent arg0) {
				resetUpImgWidget.setImage(resetDownImg);
				resetUpImgWidget.redraw();
				resetUpImgWidget.update();
			}
			@Override
			public void mouseDoubleClick(MouseEvent arg0) {
			}
		});

		final Image advancedUpImg = UiActivator.getImage("icons/theme/advanced.png");
		final Image advancedDownImg = UiActivator.getImage("icons/theme/advanced_down.png");

		final ImageSelectWidget  advancedUpImgWidget = new ImageSelectWidget(bottomComposite, advancedUpImg);
		int advancedUpx = resetUpx - advancedUpImg.getImageData().width - 20;
		advancedUpImgWidget.setBounds(advancedUpx, 0,advancedUpImg.getImageData().width, advancedUpImg.getImageData().height);
		advancedUpImgWidget.setBackgroundImage(bgImage);
		advancedUpImgWidget.addMouseListener(new MouseListener(){
			@Override
			public void mouseUp(MouseEvent e) {
				advancedUpImgWidget.setImage(advancedUpImg);
				advancedUpImgWidget.redraw();
				advancedUpImgWidget.update();
				
				openAdvancedSettings();
			}
			@Override
			public void mouseDown(MouseEvent arg0) {
				advancedUpImgWidget.setImage(advancedDownImg);
				advancedUpImgWidget.redraw();
				advancedUpImgWidget.update();
				
			}
			@Override
			public void mouseDoubleClick(MouseEvent arg0) {
			}
		});
	}



	/**
	 * Asks the desktop to open the URL in the system browser. It returns "1001" when the request
	 * was handed to the desktop, and null when browsing is unsupported, the URL is blank or
	 * malformed, or the launch fails.
	 */
	private Object openURL(String url) {
		Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;   
		if (Desktop.isDesktopSupported()   
				&& desktop.isSupported(Desktop.Action.BROWSE)) {   
			URI uri;   
			try {   
				if(!StringUtil.isNotBlank(url)){
					return null;
				}
				uri = new URI(url);   
				desktop.browse(uri);
				return "1001";
			} catch (URISyntaxException e) {   
				e.printStackTrace();
			} catch (IOException e) {   
				e.printStackTrace();   
			}   
		}  
		return null;
	}

	/**
	 * Builds the middle of the panel: a hidden tip panel at the right, four theme thumbnails with
	 * captions, the brightness slider with its tooltip, the font row, and a separator line. It
	 * also reads the current theme and the device brightness to set the initial state.
	 */
	private void createSettings(){
		Composite setComposite = new Composite(themeComposite, SWT.NONE);
		setComposite.setBounds(0, titleHeight+20, settingsWidth, settingsHeight - titleHeight -bottomHeight-20);
		setComposite.setBackgroundImage(bgImage);

		checkOKImg = UiActivator.getImage("icons/theme/checkbox_ok.png");

		// A 270 px tip panel aligned with the right edge. It is hidden until the Monokai thumbnail
		// is hovered or selected.
		int monokaiCompositewidth = 270;
		monokaiComposite = new Composite(setComposite, SWT.NONE);
		Color bgColor = new Color(setComposite.getDisplay(), 255, 251, 232);
		Color fColor = new Color(setComposite.getDisplay(), 61, 61, 61);
		monokaiComposite.setBounds(settingsWidth-monokaiCompositewidth, 10, monokaiCompositewidth, 240);
		monokaiComposite.setBackground(bgColor);
		monokaiComposite.setVisible(false);
		
		// The tip text is split by hand across fixed-height labels. Each line starts at the
		// previous label's bottom, and a 20 px gap separates the groups.
		Label l1 = new Label(monokaiComposite, SWT.WRAP);
		l1.setText("■ 夜晚无灯尽量不写代码；若有必要，可选择夜");
		l1.setBounds(5, 20, monokaiCompositewidth - 5, 20);
		l1.setBackground(bgColor);
		l1.setForeground(fColor);
		
		Label l11 = new Label(monokaiComposite, SWT.WRAP);
		l11.setText("间模式。");
		l11.setBounds(5, l1.getBounds().y + l1.getBounds().height, monokaiCompositewidth - 5, 20);
		l11.setBackground(bgColor);
		l11.setForeground(fColor);

		Label l2 = new Label(monokaiComposite, SWT.WRAP);
		l2.setText("■ 光线充足时不要长期使用黑色主题，伤眼，黑");
		l2.setBounds(5, l11.getBounds().y + l11.getBounds().height + 20, monokaiCompositewidth - 5, 20);
		l2.setBackground(bgColor);
		l2.setForeground(fColor);
		
		Label l21 = new Label(monokaiComposite, SWT.WRAP);
		l21.setText("色会引发“暗适应”，在暗亮切换时发生眩晕，");
		l21.setBounds(5, l2.getBounds().y + l2.getBounds().height, monokaiCompositewidth - 5, 20);
		l21.setBackground(bgColor);
		l21.setForeground(fColor);
		
		Label l22 = new Label(monokaiComposite, SWT.WRAP);
		l22.setText("暗适应造成眼球分泌过多“视紫红质”，消耗“");
		l22.setBounds(5, l21.getBounds().y + l21.getBounds().height, monokaiCompositewidth - 5, 20);
		l22.setBackground(bgColor);
		l22.setForeground(fColor);
		
		Label l23 = new Label(monokaiComposite, SWT.WRAP);
		l23.setText("维生素A”，加重“夜盲症”。");
		l23.setBounds(5, l22.getBounds().y + l22.getBounds().height, monokaiCompositewidth - 5, 20);
		l23.setBackground(bgColor);
		l23.setForeground(fColor);
		
		Label l3 = new Label(monokaiComposite, SWT.WRAP);
		l3.setText("■ 黑底下鲜艳的代码颜色对比度较高，对眼球刺");
		l3.setBounds(5, l23.getBounds().y + l23.getBounds().height + 20, monokaiCompositewidth - 5, 20);
		l3.setBackground(bgColor);
		l3.setForeground(fColor);
		
		Label l31 = new Label(monokaiComposite, SWT.WRAP);
		l31.setText("激大。");
		l31.setBounds(5, l3.getBounds().y + l3.getBounds().height, monokaiCompositewidth - 5, 20);
		l31.setBackground(bgColor);
		l31.setForeground(fColor);

		setBrightComposite = new Composite(setComposite, SWT.NONE);
		setBrightComposite.setBackgroundImage(bgImage);

		int mleft = 25;
		
		int labelx = mleft;
		setBrightComposite.setBounds(labelx, 10, settingsWidth - labelx - 15, 180);


		Image themeImg_1 = UiActivator.getImage("icons/theme/theme_1.png");
		Image themeImg_2 = UiActivator.getImage("icons/theme/theme_2.png");
		Image themeImg_3 = UiActivator.getImage("icons/theme/theme_3.png");
		Image themeImg_4 = UiActivator.getImage("icons/theme/theme_4.png");
		int tHeight = 35;
		
		midThemeImgWidget = new ImageSelectWidget(setBrightComposite, themeImg_2);
		darkThemeImgWidget = new ImageSelectWidget(setBrightComposite, themeImg_3);
		lightThemeImgWidget = new ImageSelectWidget(setBrightComposite, themeImg_1);
		monokaiImgWidget = new ImageSelectWidget(setBrightComposite, themeImg_4);
		
		// Thumbnails run left to right as dark, mid, light, then Monokai, each step adding the
		// image width plus 60. For example, 100 px images start at x 20, 180, 340 and 500. All
		// four use theme_1's size.
		int tx = 20;
		int px = 60;
		
		darkThemeImgWidget.setBounds(tx, tHeight, themeImg_1.getImageData().width, themeImg_1.getImageData().height);
		darkThemeImgWidget.setToolTipText(DARK_SMOOVIE_THEME_NAME);
		
		Label dLabel = new Label(setBrightComposite, SWT.NONE);
		dLabel.setBackgroundImage(bgImage);
		dLabel.setText("温暖");
		dLabel.setForeground(fColor);
		int ly = tHeight + themeImg_1.getImageData().height + 10;
		// The caption is roughly centered under its thumbnail by assuming a text width of 25 px;
		// the four-character Monokai caption assumes 50.
		dLabel.setBounds(tx + (themeImg_1.getImageData().width - 25)/2, ly, 0, 0);
		dLabel.pack();
		
		tx = tx + themeImg_1.getImageData().width + px;
		midThemeImgWidget.setBounds(tx, tHeight, themeImg_1.getImageData().width, themeImg_1.getImageData().height);
		midThemeImgWidget.setToolTipText(MID_SMOOVIE_THEME_NAME);
		
		Label mLabel = new Label(setBrightComposite, SWT.NONE);
		mLabel.setText("标准");
		mLabel.setForeground( fColor);
		mLabel.setBackgroundImage(bgImage);
		mLabel.setBounds(tx + (themeImg_1.getImageData().width - 25)/2, ly, 0, 0);
		mLabel.pack();
		
		tx = tx + themeImg_1.getImageData().width + px;
		lightThemeImgWidget.setBounds(tx, tHeight, themeImg_1.getImageData().width, themeImg_1.getImageData().height);
		lightThemeImgWidget.setToolTipText(LIGHT_SMOOVIE_THEME_NAME);
		
		Label lLabel = new Label(setBrightComposite, SWT.NONE);
		lLabel.setText("淡雅");
		lLabel.setForeground(fColor);
		lLabel.setBackgroundImage(bgImage);
		lLabel.setBounds(tx + (themeImg_1.getImageData().width - 25)/2, ly, 0, 0);
		lLabel.pack();
		
		tx = tx + themeImg_1.getImageData().width + px;
		monokaiImgWidget.setBounds(tx, tHeight, themeImg_1.getImageData().width, themeImg_1.getImageData().height);
		monokaiImgWidget.setToolTipText(MONOKAI_SMOOVIE_THEME_NAME);
		
		Label kLabel = new Label(setBrightComposite, SWT.NONE);
		kLabel.setText("夜间模式");
		kLabel.setForeground(fColor);
		kLabel.setBackgroundImage(bgImage);
		kLabel.setBounds(tx + (themeImg_1.getImageData().width - 50)/2, ly, 0, 0);
		kLabel.pack();
		
		// The initial highlight follows the current theme. A theme that matches none of the four
		// constants leaves every thumbnail unhighlighted, and defaultTheme takes the current name
		// whatever it is.
		IThemeManager themeManager=  ThemePlugin.getDefault().getThemeManager();
		defaultCurrentTheme = themeManager.getCurrentTheme();
		if(defaultCurrentTheme != null){
			defaultTheme = defaultCurrentTheme.getName();
			monokaiComposite.setVisible(false)		;
			monokaiImgWidget.setData(monokaiIsSelected, "false");
			if(defaultTheme.equals(LIGHT_SMOOVIE_THEME_NAME)){
				lightThemeImgWidget.setBackground(selectColor);
				midThemeImgWidget.setBackground(null);
				darkThemeImgWidget.setBackground(null);
				monokaiImgWidget.setBackground(null);
			}else if(defaultTheme.equals(DARK_SMOOVIE_THEME_NAME)){
				darkThemeImgWidget.setBackground(selectColor);
				lightThemeImgWidget.setBackground(null);
				midThemeImgWidget.setBackground(null);
				monokaiImgWidget.setBackground(null);
			}else if(defaultTheme.equals(MID_SMOOVIE_THEME_NAME)){
				midThemeImgWidget.setBackground(selectColor);
				darkThemeImgWidget.setBackground(null);
				lightThemeImgWidget.setBackground(null);
				monokaiImgWidget.setBackground(null);
			}else if(defaultTheme.equals(MONOKAI_SMOOVIE_THEME_NAME)){
				monokaiImgWidget.setBackground(selectColor);
				darkThemeImgWidget.setBackground(null);
				lightThemeImgWidget.setBackground(null);
				midThemeImgWidget.setBackground(null);
			
				monokaiComposite.setVisible(true);
				monokaiImgWidget.setData(monokaiIsSelected, "true");
			}else{
				darkThemeImgWidget.setBackground(null);
				midThemeImgWidget.setBackground(null);
				lightThemeImgWidget.setBackground(null);
				monokaiImgWidget.setBackground(null);
			}
		}
				
		
		// One listener is shared by all four thumbnails and told apart by the event source. The
		// Monokai tip is hidden first and shown again only when that thumbnail was clicked.
		MouseListener listener = new MouseListener(){
			@Override
			public void mouseUp(MouseEvent e) {
			}
			@Override
			public void mouseDown(MouseEvent e) {
				Object obj = e.getSource();
				if(obj instanceof ImageSelectWidget){
					ImageSelectWidget imgWidget = (ImageSelectWidget)obj;
					imgWidget.setBackground(selectColor);
					
					// The mid theme is the fallback name if the source matches none of the four
					// widgets.
					String themeName = MID_SMOOVIE_THEME_NAME;
					monokaiImgWidget.setData(monokaiIsSelected, "false");
					monokaiComposite.setVisible(false);
					if(imgWidget == midThemeImgWidget){
						darkThemeImgWidget.setBackground(null);
						lightThemeImgWidget.setBackground(null);
						monokaiImgWidget.setBackground(null);
						themeName = MID_SMOOVIE_THEME_NAME;
					}else if(imgWidget == darkThemeImgWidget){
						midThemeImgWidget.setBackground(null);
						lightThemeImgWidget.setBackground(null);
						monokaiImgWidget.setBackground(null);
						themeName = DARK_SMOOVIE_THEME_NAME;
					}else if(imgWidget == lightThemeImgWidget){
						midThemeImgWidget.setBackground(null);
						darkThemeImgWidget.setBackground(null);
						monokaiImgWidget.setBackground(null);
						themeName = LIGHT_SMOOVIE_THEME_NAME;
					}else if(imgWidget == monokaiImgWidget){
						midThemeImgWidget.setBackground(null);
						darkThemeImgWidget.setBackground(null);
						lightThemeImgWidget.setBackground(null);
						themeName = MONOKAI_SMOOVIE_THEME_NAME;
								
						monokaiComposite.setVisible(true);
						monokaiImgWidget.setData(monokaiIsSelected, "true");
					}

					// The theme is applied first and then the matching font. The font text is
					// refreshed directly because the panel still exists, so nothing depends on the
					// fontChanged event arriving.
					performDefaultTheme(themeName);
					Font font = null;
					if(!themeName.equals(LIGHT_SMOOVIE_THEME_NAME)){
						font = new Font(shell.getDisplay(), "consolas", 11, SWT.NONE);
					}else{
						font = new Font(shell.getDisplay(), "Courier New", 10, SWT.NONE);
					}
					
					setDefaultFont(font);
					resetFontText(font);
				}
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {

			}
			 
		};
		
		midThemeImgWidget.addMouseListener(listener);
		darkThemeImgWidget.addMouseListener(listener);
		lightThemeImgWidget.addMouseListener(listener);
		monokaiImgWidget.addMouseListener(listener);
		
		monokaiImgWidget.addMouseTrackListener(new MouseTrackListener(){

			@Override
			public void mouseHover(MouseEvent event) {
				
			}

			@Override
			public void mouseExit(MouseEvent event) {
				// On leaving the Monokai thumbnail, the tip is hidden unless that theme is the
				// selected one, as recorded in the widget data.
				if(!"true".equals(monokaiImgWidget.getData(monokaiIsSelected))){
					monokaiComposite.setVisible(false);
				}
			}

			@Override
			public void mouseEnter(MouseEvent event) {
				monokaiComposite.setVisible(true);
			}
		});
		
		brightLabel = new Label(setBrightComposite, SWT.NONE);
		brightLabel.setText("亮  度：");
		brightLabel.setForeground(fColor);
		brightLabel.setBounds(20, ly + 60, 10, 20);
		brightLabel.setBackgroundImage(bgImage);
		brightLabel.pack();

		Image offsetImg = UiActivator.getImage("icons/theme/offset.png");
		Image brightImg = UiActivator.getImage("icons/theme/bright.png");

		// The slider starts at the device brightness. getOffset turns it into a distance along the
		// track.
		defaultBright = ThemeUtils.getDeviceBright();
		int x = getOffset(brightImg.getImageData().width);
		offsetImgWidget = new ImageSelectWidget(setBrightComposite, offsetImg);
		// The thumb's left edge is placed 7 px left of the matching track point (track x is label
		// width + 32, thumb base is label width + 25). resetDefaultSettings uses the same 7 px
		// shift.
		int offsetImgX = brightLabel.getSize().x + 25;
		offsetImgWidget.setBackgroundImage(bgImage);
		offsetImgWidget.setBounds(offsetImgX + x, ly + 60 + (brightLabel.getSize().y - brightImg.getImageData().height)/2, offsetImg.getImageData().width, offsetImg.getImageData().height);
		offsetImgWidget.addMouseListener(new MouseListener(){
			@Override
			public void mouseUp(MouseEvent arg0) {
				isMouseDown = false;
			}
			@Override
			public void mouseDown(MouseEvent arg0) {
				isMouseDown = true;		
			}
			@Override
			public void mouseDoubleClick(MouseEvent arg0) {
			}
		});

		// The brightness tooltip shows while the pointer is over the thumb and hides when it
		// leaves.
		offsetImgWidget.addMouseTrackListener(new MouseTrackListener(){
			@Override
			public void mouseHover(MouseEvent event) {
	
			}

			@Override
			public void mouseExit(MouseEvent event) {
				brightTextComposite.setVisible(false);
			}

			@Override
			public void mouseEnter(MouseEvent event) {
				brightTextComposite.setVisible(true);
			}
		});

		brightTextComposite = new Composite(setBrightComposite, SWT.NULL);
		brightTextComposite.setBackground(new Color(shell.getDisplay(), 211, 211, 211));
		brightText = new Label(brightTextComposite, SWT.CENTER);
		brightText.setText(defaultBright + "");
		brightText.setBackground(new Color(setComposite.getDisplay(), 255, 255, 204));
		brightText.setForeground(fColor);
		Font brightTextFont = new Font(setComposite.getDisplay(), "Verdana", 8, SWT.NONE);
		brightText.setFont(brightTextFont);
		brightTextComposite.setVisible(false);

		int offsetWidth = offsetImgWidget.getBounds().width;
		int offsetY = offsetImgWidget.getBounds().y;
		int offsetX = offsetImgWidget.getBounds().x;
		// The tooltip is centered over the thumb and placed above it. For example, a thumb at x
		// 200 and 15 px wide gives 200 - |25 - 15| / 2 - 2 = 193, and the composite goes 1 px
		// further left for its border.
		int brightTextX = offsetX - Math.abs(brightTextWidth-offsetWidth)/2-2;
		int brightTextY = offsetY - brightTextHeight -2;
		brightTextComposite.setBounds(brightTextX-1, brightTextY-2, brightTextWidth+2, brightTextHeight+2);
		brightText.setBounds(1, 1, brightTextWidth, brightTextHeight);
		
		// Drags the thumb, updates the tooltip, and applies the new brightness to the device on
		// every accepted move. brightImgWidget is assigned later in this method, but before any
		// move event can arrive.
		offsetImgWidget.addMouseMoveListener(new MouseMoveListener(){
			@Override
			public void mouseMove(MouseEvent e) {

				if(!isMouseDown){
					return;
				}

				int mx = e.x;
				Rectangle rectangle = brightImgWidget.getBounds();
				Rectangle offsetImgRectangle = offsetImgWidget.getBounds();
				// e.x is relative to the thumb, so this puts the thumb's center under the pointer.
				int x = offsetImgRectangle.x + mx - offsetImgRectangle.width/2;
				// A move is ignored when the thumb's center would leave the track, that is, fall
				// outside track.x to track.x + track.width.
				if(x < rectangle.x - offsetImgRectangle.width/2 || x > rectangle.x + rectangle.width - offsetImgRectangle.width/2){
					return;
				}
				offsetImgRectangle.x = x;
				offsetImgWidget.setBounds(offsetImgRectangle);
				offsetImgWidget.redraw();
				offsetImgWidget.update();
				offsetImgRectangle = offsetImgWidget.getBounds();

				// Fraction of the track at the thumb's center, scaled by maxBright. For example, a
				// track at x 100 and 200 px wide with a 14 px thumb at x 143 gives a center of
				// 150, a fraction of 0.25 and brightness 64. At the right end the result is 256.
				double d =(double)(offsetImgRectangle.x - rectangle.x + offsetImgRectangle.width/2)/rectangle.width;
				double bd = maxBright*d;
				int bright = (int) bd;
				brightText.setText(bright + "");
				brightTextComposite.setVisible(true);
				brightTextComposite.setBounds(x-Math.abs(brightText.getBounds().width-offsetImgWidget.getBounds().width)/2-1, 
						offsetImgWidget.getBounds().y-brightText.getBounds().height-4, brightTextWidth+2, brightTextHeight+2);
				brightTextComposite.redraw();
				brightTextComposite.update();
				ThemeUtils.setDeviceBright(bright);
			}
		});

		brightImgWidget = new ImageSelectWidget(setBrightComposite, brightImg);
		brightImgWidget.setBounds(32 + brightLabel.getSize().x, ly + 60 + (brightLabel.getSize().y - brightImg.getImageData().height)/2, brightImg.getImageData().width, brightImg.getImageData().height);
		brightImgWidget.setCursorStyle(SWT.NONE);

		Composite setFontComposite = new Composite(setComposite, SWT.NONE);
		setFontComposite.setBackgroundImage(bgImage);
		// Font row, placed below the brightness area. Its height is whatever remains after the
		// title, the bottom row, the checkbox image height and a 230 px margin are taken out.
		setFontComposite.setBounds(mleft + 20, checkOKImg.getImageData().height + 190, settingsWidth - 40, settingsHeight-titleHeight-bottomHeight-20 -checkOKImg.getImageData().height - 230);
		
		fontLabel = new Label(setFontComposite, SWT.NONE);
		fontLabel.setText("字  体：");
		fontLabel.setForeground(fColor);
		fontLabel.setBackgroundImage(bgImage);
		fontLabel.setBounds(0, 20, 10, 20);
		fontLabel.pack();

		fontText = new Text(setFontComposite
				,SWT.SINGLE | SWT.BORDER | SWT.READ_ONLY );
		// The displayed font is the JFace text font at the time the panel is built.
		defaultFont = JFaceResources.getFontRegistry().get(JFaceResources.TEXT_FONT);
		fontText.setText(toString(defaultFont));
		fontText.setBackground(unableBgColor);
		fontText.setFont(defaultFont);

		fontText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		fontText.setBounds(fontLabel.getSize().x + 10, fontLabel.getSize().y + 4, 10, 10);
		fontText.setForeground(new Color(setFontComposite.getDisplay(), 100, 100, 100));
		fontText.pack();
		
		final Image changeFontImg = UiActivator.getImage("icons/theme/change_font.png");
		changeFontImgWidget = new ImageSelectWidget(setFontComposite, changeFontImg);
		changeFontImgWidget.setBounds(fontLabel.getSize().x + fontText.getSize().x + 10, fontLabel.getSize().y + 4, changeFontImg.getImageData().width, changeFontImg.getImageData().height);
		changeFontImgWidget.setBackgroundImage(bgImage);
		
		// Opens a font dialog preloaded with the shown font. A cancel returns null and changes
		// nothing, and choosing a font equal to defaultFont also changes nothing. Otherwise the
		// font is installed, and the read-only text is resized and capped at 400x40 so the change
		// button stays beside it.
		changeFontImgWidget.addMouseListener(new MouseListener(){
			@Override
			public void mouseUp(MouseEvent arg0) {
				FontDialog fontDialog = new FontDialog(shell);
				fontDialog.setFontList(fontText.getFont().getFontData());
				FontData data = fontDialog.open();
				if (data != null) {
					// The new font is built from the dialog's full font list rather than only the
					// returned FontData.
					Font newFont = new Font(defaultFont.getDevice(), fontDialog.getFontList());
					if (defaultFont.equals(newFont)) {
						return;
					}
					setDefaultFont(newFont);
					fontText.setText(DefaultThemeUI.toString(newFont));

					fontText.pack();
					Point size = fontText.getSize();
					size.x = size.x > 400 ? 400 : size.x;
					size.y = size.y > 40 ? 40 : size.y;
					fontText.setSize(size);
					changeFontImgWidget.setBounds(fontLabel.getSize().x + fontText.getSize().x + 10, fontLabel.getSize().y + 4, changeFontImg.getImageData().width, changeFontImg.getImageData().height);
					changeFontImgWidget.update();
				}
			}

			@Override
			public void mouseDown(MouseEvent arg0) {
				
			}

			@Override
			public void mouseDoubleClick(MouseEvent arg0) {
				
			}
		}) ;
		
		Image lineImg = UiActivator.getImage("icons/theme/line.png");
		ImageSelectWidget lineImgWidget = new ImageSelectWidget(setComposite, lineImg);
		// A separator line just under the font row, inset 10 px on each side.
		lineImgWidget.setBounds(10, setFontComposite.getBounds().y + setFontComposite.getBounds().height, settingsWidth - 20, lineImg.getImageData().height);
	}

	/**
	 * Maps the brightness onto a track width. For example, brightness 128 on a 200 px track gives
	 * 200 * 128 / 256 = 100.
	 */
	private int getOffset(int width) {
		double prefix = (double) defaultBright/maxBright;
		return (int) (width*prefix);
	}
	
	/**
	 * Installs the font as the editor text font and the block-selection font. The explorer font
	 * gets a slightly smaller copy. Then the font is applied to this panel's text widgets, and a
	 * font change event is posted, which reaches fontChanged.
	 */
	private void setDefaultFont(Font newFont) {
		String[] fontIds = { JFaceResources.TEXT_FONT,
				"org.eclipse.ui.workbench.texteditor.blockSelectionModeFont" };
		FontData[] newData = newFont.getFontData();

		for (String fontId : fontIds) {
			setFont(fontId, newData);
		}
		
		newData = newFont.getFontData();
		FontData[] smaller = new FontData[newData.length];
		int smallerIndex = 0;
		// Heights of 12 and above shrink by 2, heights of 10 and 11 shrink by 1, and smaller
		// heights are kept. For example, 14 becomes 12, 11 becomes 10 and 9 stays 9.
		for (FontData fd : newData) {
			int height = fd.getHeight();
			if (height >= 12) {
				fd.setHeight(height - 2);
			} else if (height >= 10) {
				fd.setHeight(height - 1);
			}
			smaller[smallerIndex++] = fd;
		}
		setFont("com.aptana.explorer.font", smaller);
		changeFont(newFont);
		ThemePlugin.getDefault().getThemeManager().postChangeEvent(null, newFont);
	}

	/**
	 * Writes the font to the JFace registry and to the workbench preference key for the current
	 * workbench theme, but only when its stored form differs from the font registered now.
	 */
	private void setFont(String fontId, FontData[] data) {
		String fdString = PreferenceConverter.getStoredRepresentation(data);
		Font existing = JFaceResources.getFont(fontId);
		String existingString = "";
		// A disposed registered font counts as "", so the new data is always written in that case.
		if (!existing.isDisposed()) {
			existingString = PreferenceConverter.getStoredRepresentation(existing.getFontData());
		}
		if (!existingString.equals(fdString)) {
			JFaceResources.getFontRegistry().put(fontId, data);
			ITheme currentTheme = PlatformUI.getWorkbench().getThemeManager().getCurrentTheme();
			String key = ThemeElementHelper.createPreferenceKey(currentTheme, fontId);
			IPreferenceStore store = WorkbenchPlugin.getDefault().getPreferenceStore();
			store.setValue(key, fdString);
		}
	}
	
	/**
	 * Describes the first FontData as "name height pt.", for example "Consolas 11 pt.". A null
	 * font or one with no font data gives "".
	 */
	public static String toString(Font font) {
		if (font == null || font.getFontData() == null || font.getFontData().length <= 0) {
			return "";
		}
		
		FontData data = font.getFontData()[0];
		return MessageFormat.format("{0} {1} pt.", data.getName(), data.getHeight());
	}

	/**
	 * Header with the title text in a bold 16-point font. The label's width leaves room for the
	 * close image and a 70 px margin.
	 */
	private void createTitle(){
		Composite titleComposite = new Composite(themeComposite, SWT.NONE);
		titleComposite.setBounds(30, 20, settingsWidth, titleHeight);

		titleComposite.setBackgroundImage(bgImage);

		Label label = new Label(titleComposite, SWT.NONE);
		label.setBackgroundImage(bgImage);
		label.setText("绿柔，为健康而生！");

		Image closeImage = UiActivator.getImage("icons/theme/close.png");
		label.setBounds(15, 25, settingsWidth - closeImage.getImageData().width - 70, 40);

		Font font = new Font(titleComposite.getDisplay(), "微软雅黑", 16, SWT.BOLD);
		label.setFont(font);
		label.setForeground(new Color(titleComposite.getDisplay(), 52, 153, 77));
		
	}
	
	/**
	 * Looks up the theme by name and makes it current. If the name is unknown, it logs an error
	 * and leaves the current theme and the panel unchanged. The posted change event is what
	 * updates the thumbnail highlight through themeChanged.
	 */
	private void performDefaultTheme(String themeName) {
		IThemeManager themeManager=  ThemePlugin.getDefault().getThemeManager();
		Theme theme = themeManager.getTheme(themeName);
		if(theme == null){
			IdeLog.logError(UiActivator.getDefault(), themeName+"主题不存在!");
			return;
		}
		theme.save(true);
		// The gray-patch note is stored on the theme. It is empty when no patch was clicked in
		// this session, for example when the panel was opened directly.
		String sGray="";
		if(selectGray != null && StringUtil.isNotBlank(selectGray.toString())){
			sGray = selectGray.toString();
		}
		theme.setGray(sGray);
		themeManager.setCurrentTheme(theme);
		themeManager.postChangeEvent(theme,null);
	}
	
	private void enableSetBrightComposite(){
		setBrightComposite.setBackgroundImage(bgImage);
		brightLabel.setBackgroundImage(bgImage);			
	}
	
	private void unableSetBrightComposite(){
	}
	
	

	private void changeFont(Font newFont){
		if(fontText != null && !fontText.isDisposed()){
			fontText.setFont(newFont);
		}
		if(brightText != null && !brightText.isDisposed()){
			brightText.setFont(newFont);
		}
	}
	
	/**
	 * Restores the first-seen font, brightness and theme: it installs each one, resyncs the
	 * thumbnails, the font text, and the slider thumb and tooltip. It depends on createSettings
	 * having built the panel widgets.
	 */
	private void resetDefaultSettings(){
		defaultFont = SYSTEM_DEFAULT_FONT;
		setDefaultFont(defaultFont);
		
		defaultBright = Integer.valueOf(SYSTEM_DEFAULT_BRIGHT);
		defaultTheme = SYSTEM_DEFAULT_THEME;
		
		performDefaultTheme(SYSTEM_DEFAULT_THEME);
		ThemeUtils.setDeviceBright(defaultBright);
		
		// The highlight is set directly here as well as through the theme change event. A default
		// matching none of the four names leaves the highlight as it was.
		if(SYSTEM_DEFAULT_THEME.equals(LIGHT_SMOOVIE_THEME_NAME)){
			lightThemeImgWidget.setBackground(selectColor);
			midThemeImgWidget.setBackground(null);
			darkThemeImgWidget.setBackground(null);
			monokaiImgWidget.setBackground(null);
		}else if(SYSTEM_DEFAULT_THEME.equals(DARK_SMOOVIE_THEME_NAME)){
			darkThemeImgWidget.setBackground(selectColor);
			lightThemeImgWidget.setBackground(null);
			midThemeImgWidget.setBackground(null);	
			monokaiImgWidget.setBackground(null);
		}else if(SYSTEM_DEFAULT_THEME.equals(MID_SMOOVIE_THEME_NAME)){
			midThemeImgWidget.setBackground(selectColor);
			darkThemeImgWidget.setBackground(null);
			lightThemeImgWidget.setBackground(null);
			monokaiImgWidget.setBackground(null);
		}else if(SYSTEM_DEFAULT_THEME.equals(MONOKAI_SMOOVIE_THEME_NAME)){
			monokaiImgWidget.setBackground(selectColor);
			midThemeImgWidget.setBackground(null);
			darkThemeImgWidget.setBackground(null);
			lightThemeImgWidget.setBackground(null);
		}

		resetFontText(defaultFont);

		Rectangle rectangle = offsetImgWidget.getBounds();
		int x = getOffset(brightImgWidget.getBounds().width);
		// The thumb is placed with the same 7 px shift used when the panel is built, so a reset
		// and a fresh panel put it in the same place.
		offsetImgWidget.setBounds(brightImgWidget.getBounds().x + x - 7, rectangle.y, rectangle.width, rectangle.height);
		brightText.setText(defaultBright + "");
		brightTextComposite.setBounds(offsetImgWidget.getBounds().x-Math.abs(brightText.getBounds().width-offsetImgWidget.getBounds().width)/2-1, 
				offsetImgWidget.getBounds().y-brightText.getBounds().height - 4, brightTextWidth+2, brightTextHeight+2);
		brightTextComposite.redraw();
		brightTextComposite.update();
		unableSetBrightComposite();
	
	}
	

	/**
	 * Opens the theme preference page, filtered to show only that page, with this shell as the
	 * dialog's parent.
	 */
	private void openAdvancedSettings() {
		String[] displayIds = {"com.aptana.theme.preferencePage"};
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(shell, "com.aptana.theme.preferencePage", displayIds, null );
		dialog.open();
	}

	
	@Override
	public void keyPressed(KeyEvent e) {
		
	}

	/**
	 * On the settings panel, Esc or Alt+A closes, Alt+D resets the defaults and Alt+S opens the
	 * advanced preferences. On wizard pages, the right arrow opens the next page once a choice has
	 * enabled the next strip.
	 */
	@Override
	public void keyReleased(KeyEvent e) {
		char c = e.character;
		int keycode = e.keyCode;
		
		if(isSetting){
			boolean isKey = c == 'A' || c == 'a';
			// The state mask must equal MOD3 exactly, so Alt combined with another modifier does
			// not trigger a shortcut.
			boolean isCommandAlt = (e.stateMask == SWT.MOD3);
			if((isCommandAlt && isKey) || c == SWT.ESC){
				close();
			}

			isKey = c == 'D' || c == 'd';
			if(isCommandAlt && isKey){
				resetDefaultSettings();
			}
			
			isKey = c == 'S' || c == 's';
			if(isCommandAlt && isKey){
				openAdvancedSettings();
			}
		}else{
			// A character of 0 means a non-character key. getEnabled is checked because the strip
			// stays disabled until a gray patch is clicked.
			if(c == '\0' && keycode == SWT.ARROW_RIGHT && !nextPageComposite.isDisposed() && nextPageComposite.getEnabled()){
				verifyPageType();
			}
		}
	}
	
	/**
	 * Marks the wizard as done and records each default only if no value is stored yet, so the
	 * first-seen values are kept for later resets. Then it flushes the node and logs a failure
	 * instead of throwing.
	 */
	private void savePreferenceStore(){
		IEclipsePreferences prefs =  EclipseUtil.instanceScope().getNode("com.prirovio.ui");
		// This flag makes later constructor calls with isHandler false return before building
		// anything.
		prefs.put(UiActivator.SETTHEMEKEY, "true");
		
		String sysDefaultTheme = UiActivator.getDefault().getPreferenceStore().getString(UiActivator.SYSTEM_DEFAULT_THEME_KEY);
		if(StringUtil.isBlank(sysDefaultTheme)){
			prefs.put(UiActivator.SYSTEM_DEFAULT_THEME_KEY, SYSTEM_DEFAULT_THEME);
		}
		
		String sysDefaultBright = UiActivator.getDefault().getPreferenceStore().getString(UiActivator.SYSTEM_DEFAULT_BRIGHT_KEY);
		if(StringUtil.isBlank(sysDefaultBright)){
			SYSTEM_DEFAULT_BRIGHT= ThemeUtils.getDeviceBright()+"";
			prefs.put(UiActivator.SYSTEM_DEFAULT_BRIGHT_KEY, SYSTEM_DEFAULT_BRIGHT);
		}
		
		String sysDefaultFontData = UiActivator.getDefault().getPreferenceStore().getString("default_fontdata");
		if(StringUtil.isBlank(sysDefaultFontData)){
			// The font is stored as "name|height", the format the constructor splits on "|".
			sysDefaultFontData = SYSTEM_DEFAULT_FONT.getFontData()[0].getName()+"|"+SYSTEM_DEFAULT_FONT.getFontData()[0].getHeight();
			prefs.put("default_fontdata", sysDefaultFontData);
		}
		
		try {
			prefs.flush();
		} catch (BackingStoreException e) {
			IdeLog.logError(UiActivator.getDefault(), e);
		}
	}
	
	/**
	 * The parent is enabled again before the shell closes, and the listener is removed so this
	 * instance gets no more change events.
	 */
	private void close(){
		parent.setEnabled(true);
		if (shell != null && !shell.isDisposed()) {
			shell.close();
		}
		IThemeManager themeManager=  ThemePlugin.getDefault().getThemeManager();
		themeManager.removeThemeChangeListener(this);
	}
	
	/**
	 * Shows the font's description in its own face, then packs the text and moves the change
	 * button to sit right after it. It does nothing when the panel's text widget is absent or
	 * disposed.
	 */
	private void resetFontText(Font font){
		if(fontText == null || fontText.isDisposed()){
			return ;
		}
		fontText.setText(toString(font));
		fontText.setFont(font);
		fontText.update();
		Rectangle changeFontRectangle = changeFontImgWidget.getBounds();
		fontText.pack();
		changeFontImgWidget.setBounds(fontText.getBounds().x + fontText.getBounds().width, fontText.getBounds().y,changeFontRectangle.width, changeFontRectangle.height);
		changeFontImgWidget.update();
	}

	/**
	 * Keeps the thumbnail highlight and the Monokai tip in line with the current theme, whoever
	 * changed it. Null themes and events outside the settings panel are ignored.
	 */
	@Override
	public void themeChanged(Theme t) {
		if(!isSetting){
			return;
		}
		if(t != null){
			String tName = t.getName();
			enableSetBrightComposite();
			monokaiComposite.setVisible(false);
			monokaiImgWidget.setData(monokaiIsSelected, "false");
			if(tName.equals(LIGHT_SMOOVIE_THEME_NAME)){
				lightThemeImgWidget.setBackground(selectColor);
				midThemeImgWidget.setBackground(null);
				darkThemeImgWidget.setBackground(null);
				monokaiImgWidget.setBackground(null);
			}else if(tName.equals(DARK_SMOOVIE_THEME_NAME)){
				darkThemeImgWidget.setBackground(selectColor);
				lightThemeImgWidget.setBackground(null);
				midThemeImgWidget.setBackground(null);	
				monokaiImgWidget.setBackground(null);
			}else if(tName.equals(MID_SMOOVIE_THEME_NAME)){
				midThemeImgWidget.setBackground(selectColor);
				darkThemeImgWidget.setBackground(null);
				lightThemeImgWidget.setBackground(null);
				monokaiImgWidget.setBackground(null);
			}else if(tName.equals(MONOKAI_SMOOVIE_THEME_NAME)){
				monokaiImgWidget.setBackground(selectColor);
				midThemeImgWidget.setBackground(null);
				darkThemeImgWidget.setBackground(null);
				lightThemeImgWidget.setBackground(null);
				
				monokaiComposite.setVisible(true);
				monokaiImgWidget.setData(monokaiIsSelected, "true");
				}else{
				darkThemeImgWidget.setBackground(null);
				midThemeImgWidget.setBackground(null);
				lightThemeImgWidget.setBackground(null);
				monokaiImgWidget.setBackground(null);
			}
		}
	}

	/**
	 * Refreshes the font text and the tooltip font when a font change event arrives while the
	 * panel is shown. A null font is ignored.
	 */
	@Override
	public void fontChanged(Font font) {
		if(!isSetting){
			return;
		}
		if(font != null){
			fontText.setText(toString(font));
			changeFont(font);
			fontText.pack();
		}
	}
	
	/**
	 * Swaps the next button between its active and inactive image and sets the strip's enabled
	 * state, which both the click and the right-arrow key depend on.
	 */
	private void enableNextPageComposite(boolean enable){
		if(enable){
			Image nextImage = UiActivator.getImage("icons/theme/next_ok.png");
			nextImageWidget.setImage(nextImage);
		}else{
			Image nextImage = UiActivator.getImage("icons/theme/next.png");
			nextImageWidget.setImage(nextImage);
		}
		nextImageWidget.update();
		nextImageWidget.redraw();
		
		nextPageComposite.setEnabled(enable);
		nextPageComposite.update();
		nextPageComposite.redraw();
	}

	/**
	 * Wizard pages that verifyPageType can build. The order along the directions path is
	 * DIRECTIONSPAGE, SHOWSMOOVIEPAGE, SELECTPAGE, SETUPPAGE.
	 */
	public enum PageType{
		DIRECTIONSPAGE,
		SHOWSMOOVIEPAGE,
		SELECTPAGE,
		SETUPPAGE;
	}	
}
