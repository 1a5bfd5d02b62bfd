/*
 * Draws an image-and-caption button on a double-buffered canvas: paintControl scales the icon into
 * a 120x120 square starting 25 pixels down, and a centred label at y 180 shows the text below it.
 * The canvas listens to its own mouse events, switching to a light shadow background on enter,
 * press and release and restoring the background captured at construction on exit.
 */
package com.prirovio.ui.widget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class PrettyButton extends Canvas implements PaintListener, MouseListener,
        MouseTrackListener
{
    private String text = null;
    private Image iconImage = null;
    private int iconWidth = 0;
    private int iconHeight = 0;
    private Color bgColor = null;
    private Label label = null;

    public PrettyButton(Composite parent, int style, String text, Image iconImage)
    {
        super(parent, style | SWT.DOUBLE_BUFFERED);
        this.text = text;
        this.iconImage = iconImage;
        // The constructor reads the icon's bounds, so it needs a non-null image even though
        // setIconImage accepts null.
        iconWidth = iconImage.getBounds().width;
        iconHeight = iconImage.getBounds().height;
        // A system cursor belongs to the display and is not disposed with the button.
        Cursor cursor = getDisplay().getSystemCursor(SWT.CURSOR_HAND);
        setCursor(cursor);

        label = new Label(this, SWT.SHADOW_IN);
        label.setBackground(null);
        label.setAlignment(SWT.CENTER);
        label.setBounds(0, 180, 120, 17);
        label.setText(getText());
        label.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
        // The background mode is set on the whole shell, so controls in it inherit their parent's
        // background by default.
        label.getShell().setBackgroundMode(SWT.INHERIT_DEFAULT);

        addListeners();

        // Captured once the control is set up; mouseExit returns to this colour.
        bgColor = getBackground();
    }

    protected void addListeners()
    {
        addPaintListener(this);
        addMouseListener(this);
        addMouseTrackListener(this);
    }

    @Override
    public void paintControl(PaintEvent e)
    {
        GC g = e.gc;
        if (iconImage != null)
        {
            // The whole source image is stretched to 120x120 at (0, 25): a 48x48 icon is scaled by
            // 2.5, whatever the canvas size.
            g.drawImage(iconImage, 0, 0, iconWidth, iconHeight, 0, 25, 120, 120);
        }
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
        label.setText(text);
    }

    public Image getIconImage()
    {
        return iconImage;
    }

    public void setIconImage(Image iconImage)
    {
        this.iconImage = iconImage;
        // paintControl scales from the icon's own size, so it follows the new image.
        if (iconImage != null)
        {
            iconWidth = iconImage.getBounds().width;
            iconHeight = iconImage.getBounds().height;
        }
        redraw();
    }

    @Override
    public void mouseDoubleClick(MouseEvent e)
    {
    }

    @Override
    public void mouseDown(MouseEvent e)
    {
        setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
    }

    @Override
    public void mouseUp(MouseEvent e)
    {
        // Release keeps the highlight because the pointer is still over the button; only mouseExit
        // restores bgColor.
        setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
    }

    @Override
    public void mouseEnter(MouseEvent e)
    {
        setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
    }

    @Override
    public void mouseExit(MouseEvent e)
    {
        setBackground(bgColor);
    }

    @Override
    public void mouseHover(MouseEvent e)
    {
    }

}
