/*
 * Implements a custom-drawn toggle on a canvas. Mouse-track events record hover state in
 * defaultType and a mouse release flips select, each followed by a redraw; paintControl then
 * builds the whole picture in an off-screen image from those two fields. Each change of select, by
 * click or through setSelect, is reported to the registered ISelectListeners, with userClick
 * telling the two sources apart.
 */
package com.prirovio.ui.widget;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class PrettyToggleButton extends Canvas implements PaintListener
{
    public static interface ISelectListener
    {
        void select(PrettyToggleButton toggle, boolean userClick);
    }

    private enum MouseType
    {
        ENTER, EXIT, CLICK
    }

    private final static int BORDER_RADIUS = 8;

    /**
     * Loaded once when the class initialises and shared by every instance; it is the overlay drawn
     * across selected toggles.
     */
    private static Image toggleImage = ResourceManager
            .getPluginImage("com.prirovio.ui", "icons/widget/toggle.png");

    private Image _defaultImage = null;
    protected Image _selectImage = null;

    private MouseType defaultType = MouseType.EXIT;
    private boolean select = false;

    /**
     * A HashSet drops duplicate registrations and gives no fixed notification order.
     */
    Set<ISelectListener> listeners = new HashSet<ISelectListener>();

    public PrettyToggleButton(Composite parent, int style, Image defaultImage, Image selectImage)
    {
        super(parent, style | SWT.DOUBLE_BUFFERED);
        _defaultImage = defaultImage;
        _selectImage = selectImage;
        initialize();
    }

    protected void initialize()
    {
        addPaintListener(this);

        setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));

        addMouseTrackListener(new MouseTrackAdapter()
        {

            @Override
            public void mouseEnter(MouseEvent e)
            {
                super.mouseEnter(e);
                updateControl(MouseType.ENTER);
            }

            @Override
            public void mouseExit(MouseEvent e)
            {
                super.mouseExit(e);
                updateControl(MouseType.EXIT);
            }
        });

        addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseUp(MouseEvent e)
            {
                super.mouseUp(e);
                // Each release flips the state, so a press-release pair toggles once; listeners
                // are told userClick is true.
                select = !select;
                updateControl(MouseType.CLICK);
                fireSelectedEvent(true);
            }

        });
    }

    protected void updateControl(MouseType mouseType)
    {
        defaultType = mouseType;
        redraw();
    }

    @Override
    public void paintControl(PaintEvent e)
    {
        GC gc = e.gc;

        int width = getSize().x;
        int height = getSize().y;
        // Every paint allocates a fresh buffer the size of the control and disposes it at the end
        // of the method.
        Image image = new Image(getDisplay(), width, height);
        GC g = new GC(image);

        boolean isAdvanced = g.getAdvanced();
        Color foreground = g.getForeground();
        Color background = g.getBackground();

        g.setAdvanced(true);
        g.setForeground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
        g.setBackground(getBackground());
        g.fillRectangle(0, 0, width, height);

        g.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW));
        g.drawRoundRectangle(0, 0, width - 1, height - 1, BORDER_RADIUS * 2, BORDER_RADIUS * 2);

        // CLICK matches neither branch and keeps the highlight-shadow fill set for the border, the
        // same as EXIT.
        if (defaultType == MouseType.ENTER)
        {
            g.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
        }
        else if (defaultType == MouseType.EXIT)
        {
            g.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW));
        }

        // The fill is inset one pixel inside the border, with a radius two smaller, so the outline
        // stays visible.
        g.fillRoundRectangle(1, 1, width - 2, height - 2, (BORDER_RADIUS * 2) - 2,
                (BORDER_RADIUS * 2) - 2);

        if (select)
        {
            // Drawn after the fill and before the icon, so the stretched overlay sits between
            // them.
            g.drawImage(toggleImage, 0, 0, toggleImage.getBounds().width,
                    toggleImage.getBounds().height, 0, 0, width, height);
        }

        if (_defaultImage != null)
        {
            ImageData imageData = _defaultImage.getImageData();
            int imageWidth = imageData.width;
            int imageHeight = imageData.height;

            // The icon keeps its natural size and is centred: a 40x30 control with a 16x16 icon
            // draws it at (12, 7).
            g.drawImage(_defaultImage, (width - imageWidth) / 2, (height - imageHeight) / 2);
        }

        g.setAdvanced(isAdvanced);
        g.setForeground(foreground);
        g.setBackground(background);
        gc.drawImage(image, 0, 0);
        g.dispose();
        image.dispose();
    }

    public boolean isSelect()
    {
        return select;
    }

    public void setSelect(boolean select)
    {
        this.select = select;
        // Listeners are told even if the value did not change, with userClick false.
        fireSelectedEvent(false);
        redraw();
    }

    private void fireSelectedEvent(boolean userClick)
    {
        for (ISelectListener listener : listeners)
        {
            try
            {
                // An exception from one listener is printed and the loop continues, so later
                // listeners are still called.
                listener.select(this, userClick);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public void addSelectListener(ISelectListener listener)
    {
        listeners.add(listener);
    }
}
