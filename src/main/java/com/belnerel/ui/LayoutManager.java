/*
 * Lays out the items of a WebPage at absolute positions in a flowing, row-by-row arrangement. A
 * cursor (currentBeginX, currentBeginY) moves right along the current row. When an item does not
 * fit, the cursor wraps back to pageStartX and moves down by the tallest item of the row
 * (maxRowHeight) plus rowSpan. The add* methods run while a page is being built: they create form
 * controls, register them with the form or WmlCard and with webPage.formList, and then either file
 * the item into the current table cell or make it a focus item, which newMessage lays out at once.
 * Each layout* method builds the Android view for one kind of item and places it. With a handler,
 * views are buffered and posted in batches by finish; without one, they are added to the page
 * directly. Images whose size is not known are tracked in noResizeImageList, and their bytes are
 * held in noResizeImageEntry until putImageToPaint copies them into the page's image table.
 */
package com.belnerel.ui;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.belnerel.entry.CommonTools;
import com.belnerel.moa.R;
import com.belnerel.moa.WebClient;
import com.belnerel.moa.web.EString;
import com.belnerel.moa.web.HtmlCheckbox;
import com.belnerel.moa.web.HtmlForm;
import com.belnerel.moa.web.HtmlFormControl;
import com.belnerel.moa.web.HtmlRadio;
import com.belnerel.moa.web.HtmlSelect;
import com.belnerel.moa.web.WmlCard;
import com.belnerel.ui.focus.BackgroundControl;
import com.belnerel.ui.focus.BreakControlItem;
import com.belnerel.ui.focus.ButtonControlItem;
import com.belnerel.ui.focus.CheckControlItem;
import com.belnerel.ui.focus.Displayable;
import com.belnerel.ui.focus.FocusItem;
import com.belnerel.ui.focus.ImageArear;
import com.belnerel.ui.focus.ImageControlItem;
import com.belnerel.ui.focus.LineControl;
import com.belnerel.ui.focus.Link;
import com.belnerel.ui.focus.SelectControlItem;
import com.belnerel.ui.focus.TableEx;
import com.belnerel.ui.focus.TextArear;
import com.belnerel.ui.focus.TextInputItem;
import com.belnerel.ui.region.ButtonRegion;
import com.belnerel.ui.region.CheckRegion;
import com.belnerel.ui.region.ImageButtonRegion;
import com.belnerel.ui.region.ImageRegion;
import com.belnerel.ui.region.InputRegion;
import com.belnerel.ui.region.LineRegion;
import com.belnerel.ui.region.SelectRegion;
import com.belnerel.ui.region.TextRegion;
import com.belnerel.ui.table.Table;
import com.belnerel.ui.table.Table_TD;
import com.belnerel.ui.table.Table_TR;
import com.belnerel.zoom.BitmapTranlation;
import com.belnerel.zoom.ZoomActivity;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LayoutManager
{

    private static final String LOG = LayoutManager.class.getName();

    /**
     * Vertical gap added below a row whenever the cursor wraps. It is also the horizontal gap
     * after check boxes, radios and text inputs, the gap between lines inside a multi-line text
     * block, and the margin used when the page height is grown.
     */
    int rowSpan = 5;
    /**
     * Horizontal gap left after buttons, selects, images, text pieces and TableEx blocks. Check
     * boxes, radios and text inputs use rowSpan instead.
     */
    int colSpan = 3; // 列间隔
    /**
     * Height of the tallest item placed so far in the open row. Every wrap adds it to
     * currentBeginY and then resets it to 0, so it must be kept at least as tall as each item
     * placed on the row.
     */
    int maxRowHeight = 0;// 用来计算自动折行的高度(XY坐标)
    /**
     * Id of the last item laid out by id. newMessage lays out currentIndex + 1, so items are
     * placed in the order they were added. The starting value of -1 makes the first call lay out
     * item 0.
     */
    public int currentIndex = -1;// 当前控件的ID号

    int currentImgNum = 0;

    /**
     * Page that owns the items, the fonts, the image table and the child views; every layout
     * method reads sizes and fonts from it.
     */
    public WebPage webPage;
    /** 页面左边的坐标 */
    int pageStartX;
    /** 当前开始的X坐标 */
    int currentBeginX;
    /** 当前开始的Y坐标 */
    int currentBeginY;
    /** 是否是在表格内部 */
    public boolean blInsideTable;
    /** 是否是在表格单元格内部 */
    public boolean blInsideTD;
    /** 当前单元格 */
    public Table_TD currentTD;
    /** 缺省的当前表格 */
    public Table currentTable;
    /** 未设置大小的图片队列 */
    public Vector<String> noResizeImageList;
    /** 未设置大小的图片内容，等待放入页面图片表 */
    public Hashtable<String, byte[]> noResizeImageEntry;
    /** 显示宽度 */
    public int displayWidth;

    /**
     * Buffer of views waiting to be posted to the handler's thread. add creates it on demand and
     * finish hands it over and drops it.
     */
    PageElements element;
    /**
     * When non-null, views are buffered and added on this handler's thread. When null, every
     * layout method adds its view to webPage immediately on the calling thread.
     */
    Handler handler;

    /**
     * The start coordinates and the width are copied from the page once, as ints. Later changes to
     * the page's own fields do not move this cursor.
     */
    public LayoutManager(final WebPage webPage, final Handler handler)
    {
        this.webPage = webPage;
        pageStartX = webPage.pageStartX;
        currentBeginX = webPage.pageStartX;
        currentBeginY = webPage.pageStartY;
        displayWidth = webPage.displayWidth;
        this.handler = handler;
    }

    /**
     * Name of an in-page anchor to jump to as soon as addInsideLink registers it. It is compared
     * with the lowercased anchor name and cleared after the jump.
     */
    public String insideLinkStr;
    /**
     * Holds the last Runnable posted to add a batch of views.
     */
    Runnable mAddView;
    /**
     * Holds the last Runnable posted to create a frame.
     */
    Runnable mFrame;
    Runnable mTab;

    /**
     * Hands the batch of collected views to the handler's thread in one post. The arrays are
     * copied into locals first, because element is cleared right after posting and the Runnable
     * must still reach them. beginY_stack and bcv_stack are also cleared, so a background still open at
     * this point is dropped, not closed.
     */
    public void finish()
    {

        if (element != null)
        {
            element.isFinished = true;
            final View[] vs = element.views;
            final int[] xPos = element.xPos;
            final int[] yPos = element.yPos;
            final int[] widths = element.widths;
            final int[] heights = element.heights;
            final int len = element.getLength();
            handler.post(mAddView = new Runnable()
            {
                public void run()
                {
                    for (int i = 0; i < len; i++)
                    {
                        webPage.addChildView(vs[i], xPos[i], yPos[i],
                            widths[i], heights[i]);
                    }

                    if (len > 0)
                    {
                        // Finds the tallest view on the same Y as the last view and grows the page
                        // if that row reaches past the window. Example: last Y is 400, the views
                        // on that row are 30 and 50 tall, and rowSpan is 5, so the row needs 455.
                        // If the window is 420 tall, the layout height becomes 455.
                        int maxHeight = heights[len - 1];
                        for (int i = 0; i < len; i++)
                        {
                            if (yPos[i] == yPos[len - 1])
                            {
                                if ((heights[i] > maxHeight))
                                {
                                    maxHeight = heights[i];
                                }
                            }
                        }
                        if (yPos[len - 1] + maxHeight + rowSpan > webPage.currentWindow
                            .getHeight())
                        {
                            webPage.resetLayoutHeight(yPos[len - 1]
                                + maxHeight + rowSpan);

                        }
                    }
                }

            });
            try
            {
                Thread.sleep(5);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            // Dropping the buffer makes the next add start a fresh PageElements, so views placed
            // after this call go out with a later finish.
            element = null;
            beginY_stack = null;
            bcv_stack = null;
        }

    }

    /**
     * Queues one view with its position and size. The view only reaches the page when the buffer
     * is posted, either by finish or by the finished branch below. Layout methods call this only
     * when handler is non-null.
     */
    private void add(final View v, final int x, final int y, final int width,
        final int height)
    {
        // The buffer is created lazily, so the first view after a finish starts a new batch.
        if (element == null)
        {
            element = new PageElements();
        }
        // In the usual case the view is only appended. The else branch appends it and then posts
        // the whole buffer at once, in the same way as finish.
        if (element.isFinished == false)
        {
            element.add(v, x, y, width, height);
        }
        else
        {
            element.add(v, x, y, width, height);
            final View[] vs = element.views;
            final int[] xPos = element.xPos;
            final int[] yPos = element.yPos;
            final int[] widths = element.widths;
            final int[] heights = element.heights;
            handler.post(mAddView = new Runnable()
            {
                public void run()
                {
                    for (int i = 0; i < vs.length; i++)
                    {

                        webPage.addChildView(vs[i], xPos[i], yPos[i],
                            widths[i], heights[i]);
                    }
                    if (vs.length > 0)
                    {
                        int maxHeight = heights[vs.length - 1];
                        for (int i = 0; i < vs.length; i++)
                        {
                            if (yPos[i] == yPos[vs.length - 1])
                            {
                                if ((heights[i] > maxHeight))
                                {
                                    maxHeight = heights[i];
                                }
                            }
                        }
                        if (yPos[vs.length - 1] + maxHeight + rowSpan > webPage.currentWindow
                            .getHeight())
                        {
                            webPage.resetLayoutHeight(yPos[vs.length - 1]
                                + maxHeight + rowSpan);

                        }
                    }
                }

            });

            try
            {
                Thread.sleep(5);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            element = null;
        }
    }

    /**
     * 增加水平线
     * 
     * @param color 水平线的颜色
     */
    public LineControl addLine(int color)
    {
        // The line spans the full display width and is 2 pixels high. It is registered as a focus
        // item and laid out immediately through newMessage, which also moves the cursor below it.
        LineRegion r = new LineRegion(color, Graphics.SOLID, displayWidth,
            2);
        LineControl line = new LineControl(r);
        webPage.addFocusItem(line);
        newMessage();
        return line;
    }

    /**
     * Sets the anchor that addInsideLink should jump to once it is registered.
     */
    public void setInsideLinkStr(String insideLinkStr)
    {
        this.insideLinkStr = insideLinkStr;
    }

    /**
     * 加入一个网页内部链接
     * 
     * @param linkName
     *            String 内部链接的名称
     */
    public void addInsideLink(String linkName)
    {
        try
        {
            // Anchor names are stored lowercased with the default locale, so a pending
            // insideLinkStr only matches if it is lowercase too. An exception here, such as a null
            // name, is swallowed and the original value is kept.
            linkName = linkName.toLowerCase(Locale.getDefault());
        }
        catch (Exception e)
        {
        }
        if (webPage.insideLink != null)
        {
            // The anchor is mapped to the top Y of the open row, that is, where the next item on a
            // new row would start. Registering a name again overwrites the older position.
            webPage.insideLink.put(linkName, currentBeginY);
            if (this.insideLinkStr != null && linkName != null
                && this.insideLinkStr.equals(linkName))
            {
                // 如果内部链接,直接跳转
                webPage.goInsideLink(linkName);
                insideLinkStr = null;
            }
        }
    }

    /**
     * Runs the layout again over every item by id, continuing from the current cursor (the cursor
     * is not reset here). Afterwards it posts the buffer and sets the page height from the final
     * row.
     */
    public void wholeLayout()
    {

        // With no page or no items, nothing is laid out and the page height is left unchanged.
        if (webPage == null || webPage.getItemSize() <= 0)
        {
            return;
        }
        int num = webPage.getItemSize();
        for (int i = 0; i < num; i++)
        {
            layout(i, displayWidth, pageStartX);

            Displayable fi = webPage.getItemById(i);
            // A background is laid out first, then the n items it contains. After that it is
            // closed with endBackground and those items are skipped by the outer loop. Example: a
            // background at id 4 holding 3 items lays out 5, 6 and 7, and the loop resumes at 8.
            // The t >= num guard stops early if the count runs past the last item.
            if (fi instanceof BackgroundControl)
            {
                BackgroundControl bgc = (BackgroundControl) fi;
                int n = bgc.getContainedNum();
                for (int t = i + 1; t < i + 1 + n; t++)
                {
                    if (t >= num)
                    {
                        break;
                    }
                    layout(t, displayWidth, pageStartX);
                }

                endBackground();
                i = i + n;

            }
        }

        finish();

        // An open row still needs its height plus rowSpan. If maxRowHeight is 0, the row is empty
        // and only currentBeginY counts.
        if (maxRowHeight > 0)
        {
            maxRowHeight += rowSpan;
        }
        webPage.resetLayoutHeight(currentBeginY + maxRowHeight);
    }

    /**
     * Chooses a layout routine from the item's runtime type. Items of any other type are skipped
     * and the cursor stays where it is. Table cells call this with the cell's width and left X in
     * place of the page values.
     */
    private synchronized void layout(Displayable fi, int displayWidth,
        int pageStartX)
    {
        if (fi instanceof ButtonControlItem)
        {
            layoutButton((ButtonControlItem) fi, pageStartX, displayWidth);
        }
        else if (fi instanceof BreakControlItem)
        {
            layoutBreak();
        }
        else if (fi instanceof TextArear)
        {
            layoutTextArear((TextArear) fi, pageStartX, displayWidth);
        }
        else if (fi instanceof TextInputItem)
        {
            layoutTextInput((TextInputItem) fi, pageStartX, displayWidth);
        }
        else if (fi instanceof ImageControlItem)
        {
            ImageControlItem image = (ImageControlItem) fi;
            // An ImageControlItem is expected to carry an ImageRegion; the cast fails for any
            // other region.
            ImageRegion region = (ImageRegion) image.getRegion();
            layoutImage(image, region, pageStartX, displayWidth, 0);
        }
        else if (fi instanceof ImageArear)
        {
            ImageArear ia = (ImageArear) fi;
            layoutImage(ia, pageStartX, displayWidth, 0);
        }
        else if (fi instanceof CheckControlItem)
        {
            CheckControlItem check = (CheckControlItem) fi;

            layoutCheckControl(check, pageStartX, displayWidth);
        }

        else if (fi instanceof SelectControlItem)
        {
            SelectControlItem select = (SelectControlItem) fi;

            layoutSelect(select, pageStartX, displayWidth);
        }
        else if (fi instanceof LineControl)
        {

            layoutLine(fi, pageStartX, displayWidth);
        }
        else if (fi instanceof Table)
        {

            layoutTable((Table) fi);
        }
        else if (fi instanceof TableEx)
        {
            layoutTableEx((TableEx) fi);
        }
        else if (fi instanceof BackgroundControl)
        {

            layoutBackground((BackgroundControl) fi);
        }

    }

    /**
     * Opens a background band on a fresh row. The row's top Y and the new BackgroundView are
     * pushed onto the two stacks, and endBackground later pops both to give the band its final
     * height. Through the handler the band is queued 50 tall; added directly it starts 1 tall.
     */
    private void layoutBackground(final BackgroundControl bgc)
    {

        // A band must start at the left edge, so a row that already has items is closed first.
        if (currentBeginX > pageStartX)
        {
            currentBeginX = pageStartX;
            currentBeginY += maxRowHeight + rowSpan;
            maxRowHeight = 0;
        }

        final int tdStartY = currentBeginY;
        if (beginY_stack == null)
        {
            beginY_stack = new Stack<Integer>();
        }
        beginY_stack.push(new Integer(currentBeginY));

        if (bcv_stack == null)
        {
            bcv_stack = new Stack<BackgroundView>();
        }

        BackgroundView bcv = new BackgroundView(webPage.context);
        bcv.setSize(displayWidth, 1);
        bcv.setColor(bgc.getColor());
        if (handler != null)
        {
            add(bcv, currentBeginX, tdStartY, displayWidth, 50);
        }
        else
        {
            webPage.addChildView(bcv, currentBeginX, tdStartY, displayWidth, 1);
        }
        bcv_stack.push(bcv);
        return;
    }

    /**
     * Lays out the TableEx as one full-width block. Each row gets the same height: twice the
     * default font height plus 30, or iconH if that is larger. Example: font height 20 gives rows
     * of 70, so 4 rows make a block 280 tall. A TableEx with no rows is skipped.
     */
    private void layoutTableEx(TableEx tableEx)
    {
        if (tableEx.trs.size() > 0)
        {
            if (currentBeginX > pageStartX)
            {
                currentBeginX = pageStartX;
                currentBeginY += maxRowHeight + rowSpan;
                maxRowHeight = 0;
            }

            int h = webPage.defaultFont.getHeight() * 2 + 30;
            if (tableEx.iconH > h)
            {
                h = tableEx.iconH;
            }

            TableExView tableExView = new TableExView(webPage.getContext(),
                tableEx,webPage ,h);

            int width = displayWidth;
            int height = h * tableEx.trs.size();
            if (handler != null)
            {
                add(tableExView, currentBeginX, currentBeginY, width, height);
            }
            else
            {
                webPage.addChildView(tableExView, currentBeginX, currentBeginY,
                    width, height);
            }
            // The block joins the open row like any item. Since X then passes the right edge, the
            // next item that checks for overflow moves to a new row.
            if (maxRowHeight > height)
            {
                height = maxRowHeight;
            }
            maxRowHeight = height;
            currentBeginX += colSpan + width;

        }
    }

    /**
     * Lays out the item with the given id and records it as the last one laid out. If anything
     * throws, the trace is printed and currentIndex is left unchanged, so the next newMessage
     * tries the same id again.
     */
    private synchronized void layout(int id, int displayWidth, int pageStartX)
    {
        try
        {
            Displayable fi = webPage.getItemById(id);
            layout(fi, displayWidth, pageStartX);

            currentIndex = id;

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Ends the row unconditionally. On an empty row this still adds rowSpan, so two breaks in a
     * row leave a blank gap. Example: after a row 30 tall, the first break moves Y down by 35 and
     * the second by 5 more.
     */
    private void layoutBreak()
    {
        currentBeginY += maxRowHeight + rowSpan;
        currentBeginX = pageStartX;
        maxRowHeight = 0;
    }

    /**
     * A horizontal rule always occupies a row of its own: any open row is closed before it, and
     * the row after it starts fresh.
     */
    private void layoutLine(Displayable fi, int pageStartX, int displayWidth)
    {
        if (currentBeginX > pageStartX)
        {
            currentBeginX = pageStartX;
            // maxRowHeight is not reset here because the line's own step down below sets it to 0
            // once the line is placed.
            currentBeginY += maxRowHeight + rowSpan;
        }
        LineControl control = (LineControl) fi;
        LineRegion l = (LineRegion) control.getRegion();

        LineView view = new LineView(webPage.getContext());

        view.setControl(control);

        if (handler != null)
        {
            add(view, currentBeginX, currentBeginY, l.getWidth(), l.getHeight());
        }
        else
        {
            webPage.addChildView(view, currentBeginX, currentBeginY,
                l.getWidth(), l.getHeight());
        }
        currentBeginX = pageStartX;
        currentBeginY += l.getHeight() + rowSpan;
        maxRowHeight = 0;
    }

    /**
     * Each cell's items are laid out from the cell's x with the cell's width as their display
     * width. After each cell, Y returns to the row top, the open row's height to 0, and X moves on
     * by that cell's width.
     * Example: tdSize {100, 200} starting at x 10 puts cells at 10 and 110. The row ends at the
     * row top plus the tallest extent of its cells.
     */
    private void layoutTable(Table table)
    {
        if (table != null && table.getTDSize() != null)
        {
            if (currentBeginX > pageStartX)
            {
                currentBeginX = pageStartX;
                currentBeginY += maxRowHeight + rowSpan;
                maxRowHeight = 0;
            }
            // The table's left edge, restored at the start of each row so that every row's first
            // cell starts at the same X.
            int oldBeginX = currentBeginX;

            // Left X and top Y of the cell being laid out. lastBeginY stays at the row top for
            // every cell of that row.
            int lastBeginX = currentBeginX;
            int lastBeginY = currentBeginY;
            int maxTRSize = 0;

            int tdSize[] = table.getTDSize();

            Vector<Table_TR> trs = table.getTRlist();
            Enumeration<Table_TR> em = trs.elements();
            while (em.hasMoreElements())
            {
                Table_TR tr = em.nextElement();
                for (int i = 0; i < tr.tdqueue.size(); i++)
                {
                    Table_TD td = tr.tdqueue.elementAt(i);

                    Vector<Displayable> v = td.getItems();
                    for (int j = 0; j < v.size(); j++)
                    {
                        Displayable fi = v.elementAt(j);
                        // The cell's items see the cell's left X as their page start and the
                        // cell's width as their display width, so a wrap inside the cell returns
                        // to the cell's left edge rather than the page's.
                        layout(fi, tdSize[i], currentBeginX);

                    }

                    // The cell's vertical extent from the row top is measured, counting any open
                    // row it left. The largest extent across the cells becomes the row height.
                    // Example: with the row top at 100, a cell ending at Y 140 with an open row 20
                    // tall gives 60.
                    if (maxRowHeight > 0)
                    {
                        if (maxTRSize <= (currentBeginY + maxRowHeight - lastBeginY))
                        {
                            maxTRSize = currentBeginY + maxRowHeight
                                - lastBeginY;
                        }
                    }
                    else
                    {
                        if (maxTRSize <= (currentBeginY - lastBeginY))
                        {
                            maxTRSize = currentBeginY - lastBeginY;
                        }

                    }

                    currentBeginX = tdSize[i] + lastBeginX;

                    currentBeginY = lastBeginY;
                    maxRowHeight = 0;
                    lastBeginX = currentBeginX;
                }
                currentBeginX = oldBeginX;
                // The next row starts below the tallest cell. That height is also stored on the
                // row so later drawing can use it.
                currentBeginY = lastBeginY + maxTRSize;

                lastBeginY = currentBeginY;
                lastBeginX = currentBeginX;
                tr.setMaxHeight(maxTRSize);
                maxTRSize = 0;

                // Through the handler, each table row's views are posted as soon as the row is
                // complete.
                if (handler != null)
                {
                    finish();
                } 

            }

        }
    }

    // 背景容器的产生。所有需要背景色填充的内容，都将这些内容放到背景容器内。
    public BackgroundControl getBackground(int color)
    {
        // Creates a background container and registers it as a focus item. It is not laid out
        // here; it is placed by a later newMessage or wholeLayout, which lays out the items it
        // contains right after it.
        BackgroundControl bgc = new BackgroundControl();
        bgc.setColor(color);

        webPage.addFocusItem(bgc);

        return bgc;

    }

    /**
     * These two stacks work as a pair. Each layoutBackground pushes one entry onto each, and each
     * endBackground pops one from each, so nested backgrounds close innermost first.
     */
    Stack<Integer> beginY_stack;
    Stack<BackgroundView> bcv_stack;

    // 背景结束，调用此方法生成背景。所有需要背景填充的内容，放在背景容器中
    public void endBackground()
    {
        // Sets the band's height to the distance from its start Y to the bottom of the open row.
        // Example: a band started at 200, with currentBeginY now 260 and an open row 30 tall, gets
        // a height of 90. If either stack is empty or missing, nothing happens.
        if (bcv_stack != null && !bcv_stack.isEmpty() && beginY_stack != null
            && !beginY_stack.isEmpty())
        {
            BackgroundView bcv = bcv_stack.pop();
            bcv.setH(maxRowHeight + currentBeginY - (beginY_stack.pop()).intValue());
            // postInvalidate asks for a redraw from any thread, since the band may already be
            // shown when its height changes.
            bcv.postInvalidate();
        }
        return;

    }

    private void layoutSelect(SelectControlItem select, int pageStartX,
        int displayWidth)
    {
        // A positive display size selects a list showing several rows. Otherwise a multiple select
        // gets a multi-choice view and any other select a single dropdown.
        int dispSize = select.mySelect.dispSize();

        SelectRegion region = (SelectRegion) select.getRegion();
        region.font = webPage.defaultFont;
        region.setPreferredSize(select.getSelection(), displayWidth,
            dispSize > 0);
        int w = region.getWidth();
        // This wrap test does not check whether the row is empty. A select wider than the area,
        // placed at the row start, still moves down, by rowSpan alone.
        if (currentBeginX + w > displayWidth + pageStartX)
        {
            currentBeginX = pageStartX;
            currentBeginY += maxRowHeight + rowSpan;
            maxRowHeight = 0;
        }

        if (dispSize > 0)
        {

            SelectInSizeView se = new SelectInSizeView(webPage.getContext(),
                webPage);

            se.setSize(w, region.getHeight());

            se.setControl(select);
            if (handler != null)
            {
                add(se, currentBeginX, currentBeginY, w, region.getHeight());
            }
            else
            {
                webPage.addChildView(se, currentBeginX, currentBeginY, w, region
                    .getHeight());
            }

        }
        else if (select.mySelect.multiple)
        {
            SelectMulView view = new SelectMulView(webPage.getContext(),
                webPage);
            view.setSize(w, region.getHeight());
            view.setControl(select);
            if (handler != null)
            {
                add(view, currentBeginX, currentBeginY, w, region.getHeight());
            }
            else
            {
                webPage.addChildView(view, currentBeginX, currentBeginY, w,
                    region.getHeight());
            }
        }
        else
        {
            SelectView view = new SelectView(webPage.getContext(), webPage);
            view.setSize(w, region.getHeight());
            view.setControl(select);
            if (handler != null)
            {
                add(view, currentBeginX, currentBeginY, w, region.getHeight());
            }
            else
            {
                webPage.addChildView(view, currentBeginX, currentBeginY, w,
                    region.getHeight());
            }
        }

        // The row keeps the taller of its current height and this select. X then moves past the
        // select plus colSpan.
        maxRowHeight = (maxRowHeight > region.getHeight()) ? maxRowHeight : region
            .getHeight();
        currentBeginX += (colSpan + w);
    }

    /**
     * Places a check box or a radio button sized by its region. Any other type places nothing and
     * leaves the cursor unchanged. Both kinds are followed by a rowSpan gap, not colSpan.
     */
    private void layoutCheckControl(CheckControlItem check, int pageStartX,
        int displayWidth)
    {
        int type = check.getType();
        check.getRegion().font = webPage.defaultFont;
        if (type == CheckControlItem.TYPE_CHECKBOX)
        {
            CheckRegion region = (CheckRegion) check.getRegion();
            region.setPrefferedSize(displayWidth);
            int w = region.getWidth();
            if (currentBeginX + w > displayWidth + pageStartX)
            {
                currentBeginX = pageStartX;
                currentBeginY += maxRowHeight + rowSpan;
                maxRowHeight = 0;
            }
            CheckBoxView checkBoxView = new CheckBoxView(webPage.getContext(),
                webPage);

            checkBoxView.setSize(region.getWidth(), region.getHeight());
            checkBoxView.setControl(check);
            checkBoxView.setButtonDrawable(R.drawable.checkbox_style);
            // The initial checked state is taken from the form control, so a re-layout shows the
            // form's current value.
            if (((HtmlCheckbox) check.htmlControl).getChecked())
            {
                checkBoxView.setChecked(true);
            }

            if (handler != null)
            {
                add(checkBoxView, currentBeginX, currentBeginY, w, region
                    .getHeight());
            }
            else
            {
                webPage.addChildView(checkBoxView, currentBeginX,
                    currentBeginY, w, region.getHeight());
            }

            maxRowHeight = (maxRowHeight > region.getHeight()) ? maxRowHeight : region
                .getHeight();

            currentBeginX += (rowSpan + w);

        }
        else if (type == CheckControlItem.TYPE_RADIO)
        {

            CheckRegion region = (CheckRegion) check.getRegion();
            region.setPrefferedSize(displayWidth);
            int w = region.getWidth();
            if (currentBeginX + w > displayWidth + pageStartX)
            {
                currentBeginX = pageStartX;
                currentBeginY += maxRowHeight + rowSpan;
                maxRowHeight = 0;
            }

            RadioButtonView radioButtonView = new RadioButtonView(webPage
                .getContext(), webPage);
            radioButtonView.setSize(region.getWidth(), region.getHeight());
            radioButtonView.setControl(check);
            radioButtonView.setButtonDrawable(R.drawable.radiobutton_style);

            if (((HtmlRadio) check.htmlControl).getChecked())
            {
                radioButtonView.setChecked(true);
            }
            ((HtmlRadio) check.htmlControl)
                .setRadioButtonView(radioButtonView);

            if (handler != null)
            {
                add(radioButtonView, currentBeginX, currentBeginY, w, region
                    .getHeight());
            }
            else
            {
                webPage.addChildView(radioButtonView, currentBeginX,
                    currentBeginY, w, region.getHeight());
            }

            maxRowHeight = (maxRowHeight > region.getHeight()) ? maxRowHeight : region
                .getHeight();

            currentBeginX += (region.getWidth() + rowSpan);
        }
    }

    /**
     * Sizes the input region for the available width with the page's default font, wraps if it
     * would pass the right edge, and then places a TextInputView. A rowSpan gap follows it.
     */
    private void layoutTextInput(TextInputItem inputControl, int pageStartX,
        int displayWidth)
    {
        InputRegion input = (InputRegion) inputControl.getRegion();

        input.font = webPage.defaultFont;
        input.setPreferredSize(displayWidth);
        int w = input.getWidth();
        if (currentBeginX + w > displayWidth + pageStartX)
        {
            currentBeginX = pageStartX;
            currentBeginY += maxRowHeight + rowSpan;
            maxRowHeight = 0;
        }

        TextInputView tv = new TextInputView(webPage.getContext(), webPage);
        tv.setSize(input.getWidth(), input.getHeight());
        tv.setControl(inputControl);

        if (handler != null)
        {
            add(tv, currentBeginX, currentBeginY, input.getWidth(), input
                .getHeight());
        }
        else
        {
            webPage.addChildView(tv, currentBeginX, currentBeginY, input
                .getWidth(), input.getHeight());
        }
        maxRowHeight = (maxRowHeight > input.getHeight()) ? maxRowHeight : input
            .getHeight();

        currentBeginX += (input.getWidth() + rowSpan);
    }

    /**
     * Buttons with a text region and image buttons differ in two ways. Text buttons use their
     * preferred size. Image buttons use the region's size and close the row after themselves when
     * wider than three quarters of the width. Both kinds wrap only when the row already holds
     * something, so an over-wide button at the row start is placed anyway.
     */
    private void layoutButton(ButtonControlItem bi, int pageStartX,
        int displayWidth)
    {
        bi.getRegion().font = webPage.defaultFont;
        if (bi.getRegion() instanceof ButtonRegion)
        {
            ButtonRegion button = (ButtonRegion) bi.getRegion();
            button.setPreferredSize(displayWidth);
            if (currentBeginX > pageStartX
                && button.getPreferredWidth() + currentBeginX > displayWidth
                    + pageStartX)
            {
                currentBeginY += maxRowHeight + rowSpan;
                currentBeginX = pageStartX;
                maxRowHeight = 0;
            }
            ButtonView bv = new ButtonView(webPage.getContext(), webPage);
            bv.setSize(button.getPreferredWidth(), button.getPreferredHeight());
            bv.setControl(bi);
            if (handler != null)
            {
                add(bv, currentBeginX, currentBeginY, button
                    .getPreferredWidth(), button.getPreferredHeight());
            }
            else
            {
                webPage.addChildView(bv, currentBeginX, currentBeginY, button
                    .getPreferredWidth(), button.getPreferredHeight());
            }


            currentBeginX += (button.getPreferredWidth() + colSpan);
            maxRowHeight = (maxRowHeight > button.getPreferredHeight()) ? maxRowHeight
                : button.getPreferredHeight();

        }
        else
        {

            // Any region that is not a ButtonRegion is expected to be an ImageButtonRegion.
            ImageButtonRegion ir = (ImageButtonRegion) bi.getRegion();
            if (currentBeginX > pageStartX
                && ir.getWidth() + currentBeginX > displayWidth + pageStartX)
            {

                currentBeginY += maxRowHeight + rowSpan;
                currentBeginX = pageStartX;
                maxRowHeight = 0;
            }

            ImageButtonView img = new ImageButtonView(webPage.getContext(),
                webPage);
            img.setSize(ir.getWidth(), ir.getHeight() + 4);// 高度多留4个像素
            img.setControl(bi);
            if (handler != null)
            {
                add(img, currentBeginX, currentBeginY, ir.getWidth(), ir
                    .getHeight());
            }
            else
            {
                webPage.addChildView(img, currentBeginX, currentBeginY, ir
                    .getWidth(), ir.getHeight());

            }
            maxRowHeight = (maxRowHeight > ir.getHeight()) ? maxRowHeight : ir
                .getHeight();

            // Wide image buttons take the row to themselves. Example: with a width of 320 the
            // limit is 240, so a 250 wide image button ends its row and the next item starts below
            // it.
            if (ir.getWidth() > displayWidth * 3 / 4)
            {
                currentBeginX = pageStartX;
                currentBeginY += maxRowHeight + rowSpan;
                maxRowHeight = 0;
            }
            else
            {

                currentBeginX += (ir.getWidth() + colSpan);

            }
        }
    }

    /**
     * Places an image, scaling wide images to the display width and adding a zoom button over
     * them. An image with zero width is skipped entirely: no view is made and the cursor does not
     * move.
     */
    private void layoutImage(ImageArear ia, int pageStartX, int displayWidth,
        int index)
    {
        int width = ia.getWidth();
        int height = ia.getHeight();
        if (width > 0)
        {
            if (currentBeginX > pageStartX
                && currentBeginX + width > displayWidth + pageStartX)
            {

                currentBeginY += maxRowHeight + rowSpan;
                currentBeginX = pageStartX;
                maxRowHeight = 0;
            }
            // On the start page, images are centred within a slot one third of the screen wide.
            // Example: screen width 480 with pageStartX 0 gives slots of 160, so a 100 wide image
            // is shifted by 30. The step after placing adds 30 + 100, and the next slot begins 160
            // from the start of this one.
            if (webPage.entry != null && webPage.entry.currentURI != null
                && webPage.entry.currentURI.startsWith(webPage.info.STARTPAGE))
            {
                currentBeginX += ((WebClient.width - pageStartX * 2) / 3 - width) / 2;
            }

            // 图片需要缩放
            Bitmap bitmap = null;
            ImageButton zoomButton = null;
            int buttonWidth = 0;
            int buttonHeight = 0;
            // The test passes for any image whose width is within 300 of the display width,
            // including narrower ones, so such images are scaled up or down to the display width.
            // Example: display 320, bitmap 640 x 480: the view becomes 320 x 240.
            if (width - displayWidth > 0 || displayWidth - width < 300)
            {
                Image img = ia.getImg(ia.imageName);
                // If the bitmap has not been loaded yet, no scaling or zoom button happens and the
                // view keeps the item's own size.
                if (img != null)
                {
                    int bitmapWidth = img.bitmap.getWidth();
                    int bitmapHeight = img.bitmap.getHeight();
                    width = displayWidth;
                    height = (bitmapHeight * width) / bitmapWidth;

                    // 图片放大按钮
                    ia.isZoom = true;
                    Matrix matrix = new Matrix();
                    float scaleWidth = ((float) width / bitmapWidth);
                    float scaleHeight = ((float) height / bitmapHeight);
                    matrix.postScale(scaleWidth, scaleHeight);
                    bitmap = Bitmap.createBitmap(img.bitmap, 0, 0, bitmapWidth,
                        bitmapHeight, matrix, true);
                    zoomButton = new ImageButton(webPage.getContext());
                    Bitmap button = BitmapFactory.decodeResource(webPage
                        .getContext().getResources(), R.drawable.bigger);
                    zoomButton.setImageBitmap(button);
                    buttonWidth = button.getWidth();
                    buttonHeight = button.getHeight();

                    // 点击事件
                    zoomButton.setBackgroundColor(0xD2000000);
                    // The tap counts only on ACTION_UP within 10 pixels of the button's bounds;
                    // the background darkens while pressed. The original bitmap is handed to
                    // ZoomActivity through the Application object, which must be a
                    // BitmapTranlation. Returning false leaves the event unconsumed.
                    zoomButton.setOnTouchListener(new View.OnTouchListener()
                    {
                        @Override
                        public boolean onTouch(View v, MotionEvent event)
                        {
                            boolean tapped = false;
                            if (event.getAction() == MotionEvent.ACTION_DOWN)
                            {
                                v.setBackgroundColor(0xFF000000);
                            }
                            else if (event.getAction() == MotionEvent.ACTION_UP)
                            {
                                tapped = true;
                                if (event.getX() < -10 || event.getY() < -10
                                    || event.getX() > v.getWidth() + 10
                                    || event.getY() > v.getHeight() + 10)
                                {
                                    tapped = false;
                                }
                                v.setBackgroundColor(0);
                            }
                            else if (event.getAction() == MotionEvent.ACTION_CANCEL)
                            {
                                v.setBackgroundColor(0);
                            }
                            if (tapped)
                            {
                                Intent intent = new Intent();
                                intent.setClass(webPage.getContext(),
                                    ZoomActivity.class);
                                Application application = webPage.mmWebClient
                                    .getApplication();
                                BitmapTranlation tranlation = (BitmapTranlation) application;
                                tranlation.bitmap = img.bitmap;
                                webPage.getContext().startActivity(intent);
                            }
                            return false;
                        }
                    });
                }
            }

            ImageView img = new ImageView(webPage.getContext(), webPage);
            if (bitmap != null)
            {
                img.bitmap = bitmap;
            }

            img.setSize(width, height);
            img.setControl(ia, index);

            if (handler != null)
            {
                add(img, currentBeginX, currentBeginY, width, height);
                if (bitmap != null)
                {
                    // The zoom button sits 5 pixels in from the image's top left corner. It is
                    // added after the image, so it is drawn over it.
                    add(zoomButton, currentBeginX + 5, currentBeginY + 5,
                        buttonWidth, buttonHeight);
                }
            }
            else
            {
                webPage.addChildView(img, currentBeginX, currentBeginY, width,
                    height);
                if (bitmap != null)
                {
                    webPage.addChildView(zoomButton, currentBeginX + 5,
                        currentBeginY + 5, buttonWidth, buttonHeight);
                }
            }

            maxRowHeight = (maxRowHeight > height) ? maxRowHeight : height;

            // An image wider than three quarters of the width ends its row. Narrower images let
            // the next item continue on the same row.
            if (width > displayWidth * 3 / 4)
            {
                currentBeginX = pageStartX;
                currentBeginY += maxRowHeight + rowSpan;
                maxRowHeight = 0;
            }
            else
            {
                if (webPage.entry != null
                    && webPage.entry.currentURI != null
                    && webPage.entry.currentURI
                        .startsWith(webPage.info.STARTPAGE))
                {
                    currentBeginX += ((WebClient.width - pageStartX * 2) / 3 - width) / 2
                        + width;
                }
                else
                {
                    currentBeginX += (colSpan + width);
                }
            }
        }
    }

    /**
     * Places an ImageControlItem from its ImageRegion. Unlike the other image routine, it scales
     * only images wider than the display width. The view is bound to an ImageArear built here from
     * the region, so fi must be an ImageControlItem.
     */
    private void layoutImage(FocusItem fi, ImageRegion ir, int pageStartX,
        int displayWidth, int index)
    {
        if (ir.getWidth() > 0)
        {

            if (currentBeginX > pageStartX
                && ir.getWidth() + currentBeginX > displayWidth + pageStartX)
            {

                currentBeginY += maxRowHeight + rowSpan;
                currentBeginX = pageStartX;
                maxRowHeight = 0;
            }
            if (webPage.entry != null && webPage.entry.currentURI != null
                && webPage.entry.currentURI.startsWith(webPage.info.STARTPAGE))
            {
                currentBeginX += ((WebClient.width - pageStartX * 2) / 3 - ir
                    .getWidth()) / 2;
            }

            int width = ir.getWidth();
            int height = ir.getHeight();
            Bitmap bitmap = null;
            ImageButton zoomButton = null;
            int buttonWidth = 0;
            int buttonHeight = 0;
            if (ir.getWidth() > displayWidth)
            {
                Image img = ir.getImg(ir.imageName);
                if (img != null)
                {
                    // Keeps the aspect ratio when shrinking to the display width. Example: a 640 x
                    // 200 bitmap at width 320 becomes 320 x 100.
                    width = displayWidth;
                    height = (img.bitmap.getHeight() * width)
                        / (img.bitmap.getWidth());
                    ir.isZoom = true;
                    // 图片放大按钮
                    Matrix matrix = new Matrix();
                    float scaleWidth = ((float) width / img.bitmap.getWidth());
                    float scaleHeight = ((float) height / img.bitmap
                        .getHeight());
                    matrix.postScale(scaleWidth, scaleHeight);
                    bitmap = Bitmap
                        .createBitmap(img.bitmap, 0, 0, img.bitmap.getWidth(),
                            img.bitmap.getHeight(), matrix, true);
                    zoomButton = new ImageButton(webPage.getContext());
                    Bitmap button = BitmapFactory.decodeResource(webPage
                        .getContext().getResources(), R.drawable.bigger);
                    zoomButton.setImageBitmap(button);
                    buttonWidth = button.getWidth();
                    buttonHeight = button.getHeight();

                    // 点击事件
                    zoomButton.setBackgroundColor(0xD2000000);
                    zoomButton.setOnTouchListener(new View.OnTouchListener()
                    {
                        @Override
                        public boolean onTouch(View v, MotionEvent event)
                        {
                            boolean tapped = false;
                            if (event.getAction() == MotionEvent.ACTION_DOWN)
                            {
                                v.setBackgroundColor(0xFF000000);
                            }
                            else if (event.getAction() == MotionEvent.ACTION_UP)
                            {
                                tapped = true;
                                if (event.getX() < -10 || event.getY() < -10
                                    || event.getX() > v.getWidth() + 10
                                    || event.getY() > v.getHeight() + 10)
                                {
                                    tapped = false;
                                }
                                v.setBackgroundColor(0);
                            }
                            else if (event.getAction() == MotionEvent.ACTION_CANCEL)
                            {
                                v.setBackgroundColor(0);
                            }
                            if (tapped)
                            {
                                Intent intent = new Intent();
                                intent.setClass(webPage.getContext(),
                                    ZoomActivity.class);
                                Application application = webPage.mmWebClient
                                    .getApplication();
                                BitmapTranlation.class.getClassLoader()
                                    .equals(
                                        application.getClass()
                                            .getClassLoader());
                                BitmapTranlation tranlation = (BitmapTranlation) application;
                                tranlation.bitmap = img.bitmap;
                                webPage.getContext().startActivity(intent);
                            }
                            return false;
                        }
                    });
                }
            }

            ImageView img = new ImageView(webPage.getContext(), webPage);
            if (bitmap != null)
            {
                img.bitmap = bitmap;
            }

            img.setSize(width, height);
            // The view shows and clicks an ImageArear, made here for the region's image and link.
            ImageArear ia = new ImageArear(webPage.imageHash, ir.imageName, width, height);
            ia.link = ((ImageControlItem) fi).link;
            img.setControl(ia, index);

            if (handler != null)
            {
                add(img, currentBeginX, currentBeginY, width, height);
                if (bitmap != null)
                {
                    add(zoomButton, currentBeginX + 5, currentBeginY + 5,
                        buttonWidth, buttonHeight);
                }
            }
            else
            {
                webPage.addChildView(img, currentBeginX, currentBeginY, width,
                    height);
                if (bitmap != null)
                {
                    webPage.addChildView(zoomButton, currentBeginX + 5,
                        currentBeginY + 5, buttonWidth, buttonHeight);
                }
            }

            maxRowHeight = (maxRowHeight > height) ? maxRowHeight : height;

            if (width > displayWidth * 3 / 4)
            {
                currentBeginX = pageStartX;
                currentBeginY += maxRowHeight + rowSpan;
                maxRowHeight = 0;
            }
            else
            {
                if (webPage.entry != null
                    && webPage.entry.currentURI != null
                    && webPage.entry.currentURI
                        .startsWith(webPage.info.STARTPAGE))
                {
                    currentBeginX += ((WebClient.width - pageStartX * 2) / 3 - width)
                        / 2 + width;
                }
                else
                {
                    currentBeginX += (colSpan + width);
                }
            }
        }
    }

    /**
     * Splits a text block into rows. The first row fills what is left of the current line; any
     * middle rows form one multi-line view starting at the left; the last row goes on a new line.
     * The last row's line stays open, so the items that follow continue after the text. The wrap
     * test uses the field displayWidth, not the parameter.
     */
    public void layoutTextArear(TextArear ta, int pageStartX, int displayWidth)
    {

        if (currentBeginX >= this.displayWidth + pageStartX)
        {
            currentBeginX = pageStartX;
            currentBeginY += maxRowHeight + rowSpan;
            maxRowHeight = 0;
        }

        // The region receives both the full width and the width remaining on the current row,
        // which is what lets its first row be shorter than the rest.
        ta.setPreferredSize(displayWidth, displayWidth + pageStartX
            - currentBeginX, ta.style);
        TextManage tm = ta.getManage();
        String[] rowStr = ta.getRows();
        if (rowStr != null && rowStr.length > 0)
        {
            // 第一行首要右内容
            StringView sv;
            // An empty first row means nothing fits on the current line, so the text starts on the
            // next one.
            if (rowStr[0].equals("") == false)
            {
                sv = new StringView(webPage.getContext(), webPage);
                sv.setText(rowStr[0]);
                sv.setControl(ta);
                tm.addViews(sv);
                sv.setSize(ta.getHalfStrWidth(rowStr[0], ta.style), ta
                    .getFontHeight(ta.style));

                if (handler != null)
                {
                    add(sv, currentBeginX, currentBeginY, ta
                        .getHalfStrWidth(rowStr[0], ta.style), ta
                        .getFontHeight(ta.style));
                }
                else
                {
                    // In the direct path, a view is marked focused when the text's manager is
                    // currently pressed.
                    if (ta.getManage().pressed)
                    {
                        sv.beOnFocus = true;
                    }
                    webPage.addChildView(sv, currentBeginX, currentBeginY, ta
                        .getHalfStrWidth(rowStr[0], ta.style), ta
                        .getFontHeight(ta.style));
                }

                maxRowHeight = (maxRowHeight > ta.getFontHeight(ta.style)) ? maxRowHeight
                    : ta.getFontHeight(ta.style);
                currentBeginX += (ta.getHalfStrWidth(rowStr[0], ta.style) + colSpan);
            }
            // Rows 1 to n-2 are drawn together in one view. Its height is one font height per line
            // plus rowSpan between lines. Example: 4 rows with a font 16 high and rowSpan 5 give 2
            // middle lines and a view 37 tall.
            if (rowStr.length >= 3)
            {
                currentBeginY += maxRowHeight + rowSpan;
                currentBeginX = pageStartX;

                String[] lines = new String[rowStr.length - 2];
                System.arraycopy(rowStr, 1, lines, 0, rowStr.length - 2);

                sv = new StringView(webPage.getContext(), webPage);
                sv.setLineText(lines);
                sv.setSize(displayWidth, ta.getFontHeight(ta.style)
                    * lines.length + rowSpan * (lines.length - 1));
                sv.setControl(ta);
                tm.addViews(sv);

                if (handler != null)
                {
                    add(sv, currentBeginX, currentBeginY, displayWidth, ta
                        .getFontHeight(ta.style)
                        * lines.length + rowSpan * (lines.length - 1));
                }
                else
                {

                    if (ta.getManage().pressed)
                    {
                        sv.beOnFocus = true;
                    }
                    webPage.addChildView(sv, currentBeginX, currentBeginY,
                        displayWidth, ta.getFontHeight(ta.style)
                            * lines.length + rowSpan * (lines.length - 1));
                }

                maxRowHeight = ta.getFontHeight(ta.style) * lines.length
                    + rowSpan * (lines.length - 1);
            }
            // With two or more rows, the last row starts a new line and that line is left open
            // with this row's height. With a single row, only the first-row view exists and the
            // cursor stays after it.
            if (rowStr.length >= 2)
            {
                currentBeginY += maxRowHeight + rowSpan;
                currentBeginX = pageStartX;
                sv = new StringView(webPage.getContext(), webPage);
                String txt = rowStr[rowStr.length - 1];
                sv.setText(rowStr[rowStr.length - 1]);
                sv.setSize(ta.getHalfStrWidth(txt, ta.style), ta
                    .getFontHeight(ta.style));
                sv.setControl(ta);
                tm.addViews(sv);
                if (handler != null)
                {
                    add(sv, currentBeginX, currentBeginY, ta.getHalfStrWidth(
                        txt, ta.style), ta.getFontHeight(ta.style));
                }
                else
                {

                    if (ta.getManage().pressed)
                    {
                        sv.beOnFocus = true;
                    }
                    webPage.addChildView(sv, currentBeginX, currentBeginY, ta
                        .getHalfStrWidth(txt, ta.style), ta
                        .getFontHeight(ta.style));
                }
                currentBeginX += ta.getHalfStrWidth(txt, ta.style) + colSpan;
                maxRowHeight = ta.getFontHeight(ta.style);
            }
        }
    }

    /**
     * Follows the same three-part row split as layoutTextArear, but for a TextRegion, binding the
     * views to the given focus item and applying the page's default font first.
     */
    private void layoutText(FocusItem fi, TextRegion tr, int pageStartX,
        int displayWidth, int index)
    {

        if (currentBeginX >= this.displayWidth + pageStartX)
        {
            currentBeginX = pageStartX;
            currentBeginY += maxRowHeight + rowSpan;
            maxRowHeight = 0;
        }

        tr.font = webPage.defaultFont;
        tr.setPreferredSize(displayWidth, displayWidth + pageStartX
            - currentBeginX, tr.style);
        TextManage tm = tr.getManage();
        String[] rowStr = tr.getRows();
        if (rowStr != null && rowStr.length > 0)
        {
            // 第一行首要右内容
            StringView sv;
            if (rowStr[0].equals("") == false)
            {
                sv = new StringView(webPage.getContext(), webPage);
                sv.setText(rowStr[0]);
                sv.setControl(fi);
                tm.addViews(sv);
                sv.setSize(tr.getHalfStrWidth(rowStr[0], tr.style), tr
                    .getFontHeight(tr.style));

                if (handler != null)
                {
                    add(sv, currentBeginX, currentBeginY, tr.getHalfStrWidth(
                        rowStr[0], tr.style), tr.getFontHeight(tr.style));
                }
                else
                {

                    if (tr.getManage().pressed)
                    {
                        sv.beOnFocus = true;
                    }
                    webPage.addChildView(sv, currentBeginX, currentBeginY, tr
                        .getHalfStrWidth(rowStr[0], tr.style), tr
                        .getFontHeight(tr.style));
                }

                maxRowHeight = (maxRowHeight > tr.getFontHeight(tr.style)) ? maxRowHeight
                    : tr.getFontHeight(tr.style);
                currentBeginX += (tr.getHalfStrWidth(rowStr[0], tr.style) + colSpan);
            }
            if (rowStr.length >= 3)
            {
                currentBeginY += maxRowHeight + rowSpan;
                currentBeginX = pageStartX;

                String[] lines = new String[rowStr.length - 2];
                System.arraycopy(rowStr, 1, lines, 0, rowStr.length - 2);

                sv = new StringView(webPage.getContext(), webPage);
                sv.setLineText(lines);
                sv.setSize(displayWidth, tr.getFontHeight(tr.style)
                    * lines.length + rowSpan * (lines.length - 1));
                sv.setControl(fi);
                tm.addViews(sv);

                if (handler != null)
                {
                    add(sv, currentBeginX, currentBeginY, displayWidth, tr
                        .getFontHeight(tr.style)
                        * lines.length + rowSpan * (lines.length - 1));
                }
                else
                {

                    if (tr.getManage().pressed)
                    {
                        sv.beOnFocus = true;
                    }
                    webPage.addChildView(sv, currentBeginX, currentBeginY,
                        displayWidth, tr.getFontHeight(tr.style)
                            * lines.length + rowSpan * (lines.length - 1));
                }

                maxRowHeight = tr.getFontHeight(tr.style) * lines.length
                    + rowSpan * (lines.length - 1);
            }
            if (rowStr.length >= 2)
            {
                currentBeginY += maxRowHeight + rowSpan;
                currentBeginX = pageStartX;
                sv = new StringView(webPage.getContext(), webPage);
                String txt = rowStr[rowStr.length - 1];
                sv.setText(rowStr[rowStr.length - 1]);
                sv.setSize(tr.getHalfStrWidth(txt, tr.style), tr
                    .getFontHeight(tr.style));
                sv.setControl(fi);
                tm.addViews(sv);
                if (handler != null)
                {
                    add(sv, currentBeginX, currentBeginY, tr.getHalfStrWidth(
                        txt, tr.style), tr.getFontHeight(tr.style));
                }
                else
                {

                    if (tr.getManage().pressed)
                    {
                        sv.beOnFocus = true;
                    }
                    webPage.addChildView(sv, currentBeginX, currentBeginY, tr
                        .getHalfStrWidth(txt, tr.style), tr
                        .getFontHeight(tr.style));
                }
                currentBeginX += tr.getHalfStrWidth(txt, tr.style) + colSpan;
                maxRowHeight = tr.getFontHeight(tr.style);
            }
        }
    }

    /**
     * 加入一个文本框控件
     * 
     * @name String 控件名称
     * @value String 控件值
     * @row int 控件行数
     * @col int 控件每行字数
     * @maxSize int 最大输入字数
     * @color int 控件颜色
     * @htmlform HtmlForm 所在表单
     * @displayFont displayFont 当前字体
     * @number byte 控件样式
     */
    public HtmlFormControl addInputControl(String name, String value, int row,
        int col, int maxSize, int color, HtmlForm htmlform, WmlCard wmlCard,
        Font displayFont, boolean blnOnclick, boolean blnOnblur,
        String controlID, boolean blnOnlyRead, BackgroundControl bgc,
        byte number)
    {
        HtmlFormControl formControl = null;
        HtmlFormControl clickControl = null;
        HtmlFormControl blurControl = null;
        // The form control is created before value is defaulted to an empty string, so the control
        // keeps a null value while the region displays an empty one.
        formControl = new HtmlFormControl(name, value, true, controlID);
        if (blnOnclick)
        {
            // Click and blur events are sent as extra clientAction controls whose value is the
            // control id plus a suffix. Example: id "q" gives "q.click" and "q.blur".
            clickControl = new HtmlFormControl("clientAction", // 存放客户端模拟服务器事件的控件
                controlID + ".click", false, controlID);
        }
        if (blnOnblur)
        {
            blurControl = new HtmlFormControl("clientAction",
                controlID + ".blur", false, controlID);
        }
        if (value == null)
        {
            value = "";
        }
        InputRegion input = new InputRegion(value, displayFont, row, col,
            number);
        TextInputItem control = new TextInputItem(formControl, maxSize, color,
            clickControl, blurControl, htmlform, blnOnclick, blnOnblur,
            controlID, blnOnlyRead);

        control.addRegion(input);
        // Inside a table that has a current cell, the item only joins the cell and is laid out
        // later with the table. Otherwise it becomes a focus item and is laid out immediately.
        // When inside a cell, it is also added to the background, if one is given.
        if (blInsideTable && (currentTD != null))
        {
            currentTD.addItems(control);
        }
        else
        {
            if (blInsideTD && bgc != null)
            {
                bgc.addControls(control);
            }
            webPage.addFocusItem(control);
            newMessage();
        }

        // A WmlCard takes precedence over the form, and only the main control is appended to it;
        // the click and blur controls go to an HTML form only.
        if (wmlCard != null)
        {
            wmlCard.appendControl(formControl);
        }
        else if (htmlform != null)
        {
            htmlform.appendControl(formControl);
            if (clickControl != null)
            {
                htmlform.appendControl(clickControl);
            }
            if (blurControl != null)
            {
                htmlform.appendControl(blurControl);
            }
        }

        // The page-wide list receives every control that was created, whatever container took it.
        if (null != webPage.formList)
        {
            if (null != formControl)
            {
                webPage.formList.addElement(formControl);
            }
            if (null != clickControl)
            {
                webPage.formList.addElement(clickControl);
            }
            if (null != blurControl)
            {
                webPage.formList.addElement(blurControl);
            }
        }
        return formControl;

    }

    /**
     * 加入一个多行文本框控件
     * 
     * @param name
     *            String 控件名称
     * @param value
     *            String 控件值
     * @param row
     *            int 控件行数
     * @param col
     *            int 控件每行字数
     * @param maxSize
     *            int 最大输入字数
     * @param color
     *            int 控件颜色
     * @param htmlform
     *            HtmlForm 所在表单
     * @param displayFont
     *            displayFont 当前字体
     * @param number
     *            byte 控件样式
     * @param bgc
     *            BackgroundControl 背景控件
     */
    public HtmlFormControl addTextAreaControl(String name, String value,
        int row, int col, int maxSize, int color, HtmlForm htmlform,
        WmlCard wmlCard, Font displayFont, boolean blnOnclick,
        boolean blnOnblur, String controlID, boolean blnOnlyRead,
        BackgroundControl bgc, byte number)
    {
        HtmlFormControl formControl = null;
        HtmlFormControl clickControl = null; // 点击事件的控件
        HtmlFormControl blurControl = null; // 失去焦点事件的控件
        formControl = new HtmlFormControl(name, value, true, controlID);
        if (blnOnclick)
        {
            clickControl = new HtmlFormControl("clientAction", // 存放客户端模拟服务器事件的控件
                controlID + ".click", false, controlID);
        }
        if (blnOnblur)
        {
            blurControl = new HtmlFormControl("clientAction", controlID
                + ".blur", false, controlID);
        }
        if (value == null)
        {
            value = "";
        }
        // A text area given no positive row count gets 3 rows.
        if (row <= 0)
        {
            row = 3;
        }
        InputRegion input = new InputRegion(value, displayFont, row, col,
            number);
        // The region keeps a reference to the form control, unlike the single-line input.
        input.setHtmlFormControl(formControl);
        TextInputItem control = new TextInputItem(formControl, maxSize, color,
            clickControl, blurControl, htmlform, blnOnclick, blnOnblur,
            controlID, blnOnlyRead);

        control.addRegion(input);
        if (blInsideTable && (currentTD != null))
        {
            currentTD.addItems(control);
        }
        else
        {
            if (blInsideTD && bgc != null)
            {
                bgc.addControls(control);
            }
            webPage.addFocusItem(control);
            newMessage();
        }
        if (wmlCard != null)
        {
            wmlCard.appendControl(formControl);
        }
        else if (htmlform != null)
        {
            htmlform.appendControl(formControl);
            if (clickControl != null)
            {
                htmlform.appendControl(clickControl);
            }
            if (blurControl != null)
            {
                htmlform.appendControl(blurControl);
            }
        }

        if (null != webPage.formList)
        {
            if (null != formControl)
            {
                webPage.formList.addElement(formControl);
            }
            if (null != clickControl)
            {
                webPage.formList.addElement(clickControl);
            }
            if (null != blurControl)
            {
                webPage.formList.addElement(blurControl);
            }
        }
        return formControl;
    }

    /**
     * 添加文件浏览按钮
     * 
     * @param name
     * @param value
     * @param htmlform
     * @param controlID
     * @param bgc
     */
    public void addFileBrowser(String name, String value, HtmlForm htmlform,
        String controlID, WmlCard wmlCard, Font displayFont,
        BackgroundControl bgc)
    {
        // Creates a read-only one-row input with fixed 300 sizes and no click or blur controls. It
        // is registered and placed in the same way as the other inputs.
        HtmlFormControl formControl = null;
        formControl = new HtmlFormControl(name, value, true, controlID);
        InputRegion input = new InputRegion(value, displayFont, 1, 300,
            (byte) 0);// 选择文本框类型
        TextInputItem control = new TextInputItem(formControl, 300,
            6, null, null, htmlform, false, false, controlID, true);

        control.addRegion(input);
        if (blInsideTable && (currentTD != null))
        {// 增加控件到相对区域
            currentTD.addItems(control);
        }
        else
        {
            if (blInsideTD && bgc != null)
            {
                bgc.addControls(control);
            }
            webPage.addFocusItem(control);
            newMessage();
        }
        if (wmlCard != null)
        {// 增加该附属信息到wmlCard
            wmlCard.appendControl(formControl);
        }
        else if (htmlform != null)
        {
            htmlform.appendControl(formControl);
        }
        if (webPage.formList != null && null != formControl)
        {
            webPage.formList.addElement(formControl);
        }

    }

    /**
     * 加入一个按钮
     * 
     * @param name
     *            String 按钮名称
     * @param value
     *            String 按钮值
     */
    public void addButton(String name, String value, HtmlForm htmlform,
        int controlType, int color, byte[] buttonType, int colorType,
        Font displayFont, String controlID, BackgroundControl bgc)
    {
        // For controlType 0, a null value makes controlID the name and the empty string the value.
        // Any other type clears name, value and id, and creates no form controls.
        if (controlType == 0)
        {
            if (value == null)
            {
                name = controlID;
            }
            if (value == null)
            {
                value = "";
            }
        }
        else
        {
            name = null;
            value = null;
            controlID = null;
        }
        HtmlFormControl control = null;
        HtmlFormControl subControl = null;
        if (controlType == 0)
        {
            // For type 0, both controls go to the page's form list but are not appended to
            // htmlform.
            control = new HtmlFormControl(name, value, false, controlID);
            subControl = new HtmlFormControl("clientAction", controlID
                + ".click", false, controlID);
            if (null != webPage.formList)
            {
                webPage.formList.addElement(control);
                webPage.formList.addElement(subControl);
            }
        }
        // Padding with a space on each side widens the label; for non-zero types the label reads "
        // null ".
        value = " " + value + " ";
        ButtonControlItem button = new ButtonControlItem(htmlform, control,
            subControl);
        ButtonRegion region = new ButtonRegion(value, color, colorType,
            displayFont);
        button.addRegion(region);
        // No newMessage here, so the button is placed by a later newMessage or by wholeLayout.
        if (blInsideTable && (currentTD != null))
        {
            currentTD.addItems(button);
        }
        else
        {
            if (blInsideTD && bgc != null)
            {
                bgc.addControls(button);
            }
            webPage.addFocusItem(button);
        }

    }

    public void addFormButtonControl(String name, String value,
        HtmlForm htmlform, int controlType, int color, byte[] buttonType,
        int colorType, Font displayFont, String controlID,
        BackgroundControl bgc, boolean isOnclicked)
    {

        HtmlFormControl control = null;
        HtmlFormControl subControl = null;

        // Type 5 only gets a default label and no form control, so nothing is added to formList.
        // Type 4 gets its own default label, a control and a click control, both appended to the
        // form. Other types get a control, plus a click control only when isOnclicked.
        if (controlType == 5)
        {
            if ((value == null) || value.length() == 0)
            {
                value = "重置";
            }
        }
        else if (controlType == 4)
        {
            if ((value == null) || value.length() == 0)
            {
                value = "提交";
            }
            control = new HtmlFormControl(name, value, false, controlID);
            if (htmlform != null)
            {
                htmlform.appendControl(control);
            }
            subControl = new HtmlFormControl("clientAction", controlID
                + ".click", false, controlID);
            if (htmlform != null)
            {
                htmlform.appendControl(subControl);
            }
        }
        else
        {
            control = new HtmlFormControl(name, value, false, controlID);
            if (htmlform != null)
            {
                htmlform.appendControl(control);
            }
            if (isOnclicked)
            {
                subControl = new HtmlFormControl("clientAction", controlID
                    + ".click", false, controlID);
                if (htmlform != null)
                {
                    htmlform.appendControl(subControl);
                }
            }
        }
        // Only the main control goes to the page-wide list; the click control does not.
        if (null != webPage.formList && null != control)
        {
            webPage.formList.addElement(control);
        }
        value = " " + value + " ";
        ButtonControlItem button = new ButtonControlItem(htmlform, control,
            subControl);
        ButtonRegion region = new ButtonRegion(value, color, colorType,
            displayFont);
        button.addRegion(region);
        if (blInsideTable && (currentTD != null))
        {
            currentTD.addItems(button);
        }
        else
        {
            if (blInsideTD && bgc != null)
            {
                bgc.addControls(button);
            }
            webPage.addFocusItem(button);
            newMessage();

        }

    }

    /**
     * 加入一个选择框控件
     * 
     * @param name
     *            String 控件名称
     * @param value
     *            value 控件值，缺省为on
     * @checked checked boolean 控件是否选择
     * @htmlform Htmlform 控件所属Form
     * @displayFont Font
     * @controlID String
     * @type 控件类型
     */
    public void addCheckControl(String name, String value, HtmlForm htmlform,
        boolean checked, int type, Font displayFont, String controlID,
        boolean blnNetWorkAction, boolean blnDisable, BackgroundControl bgc)
    {

        // A check control with no value submits "on".
        if (value == null)
        {
            value = "on";
        }
        HtmlFormControl htmControl = null;
        // Type 2 builds a check box and type 3 a radio. Radios go through appendHtmlRadio rather
        // than appendControl.
        if (type == 2)
        {
            HtmlCheckbox htmlcheckbox = new HtmlCheckbox(name, value, checked,
                blnDisable, controlID);
            if (htmlform != null)
            {
                htmlform.appendControl(htmlcheckbox);
            }
            htmControl = htmlcheckbox;
        }
        else if (type == 3)
        {
            HtmlRadio htmlradio = new HtmlRadio(htmlform, name, value, checked,
                blnDisable, controlID);
            if (htmlform != null)
            {
                htmlform.appendHtmlRadio(htmlradio);
            }
            htmControl = htmlradio;
        }
        if (null != webPage.formList && null != htmControl)
        {
            webPage.formList.addElement(htmControl);
        }

        if (htmlform != null)
        {
            // A network action adds a clientAction control with value id plus ".click", but only
            // when there is a form.
            if (blnNetWorkAction)
            {
                HtmlFormControl formControl = new HtmlFormControl(
                    "clientAction", controlID + ".click", false, controlID);
                htmlform.appendControl(formControl);
            }
        }

        CheckControlItem check = new CheckControlItem(htmlform, htmControl,
            blnNetWorkAction, controlID, blnDisable);
        // The region shows the control's name as its label.
        CheckRegion region = new CheckRegion(htmControl.getName(), displayFont);
        check.addRegion(region);
        if (blInsideTable && (currentTD != null))
        {
            currentTD.addItems(check);
        }
        else
        {
            if (blInsideTD && bgc != null)
            {
                bgc.addControls(check);
            }
            webPage.addFocusItem(check);
            newMessage();

        }
    }

    /**
     * 加入一个隐藏属性
     * 
     * @param name
     *            String
     * @param value
     *            String
     * @param controlID
     *            String
     * @param htmlform
     *            HtmlForm
     */
    public void addHideAttribte(String name, String value, HtmlForm htmlform,
        String controlID)
    {
        // Only adds a form value; no focus item or view is created. Without a form or a name it
        // does nothing, and a null value is sent as empty.
        if (htmlform == null || name == null)
        {
            return;
        }
        if (value == null)
        {
            value = "";
        }

        HtmlFormControl formControl = new HtmlFormControl(name, value, true,
            controlID);
        htmlform.appendControl(formControl);
        if (null != webPage.formList)
        {
            webPage.formList.addElement(formControl);
        }
    }

    /**
     * 加入一个按钮图片
     * 
     * @param attribute
     *            EString[] 图片地址
     * @param control
     *            FocusItem
     */
    public void addImageButtonRegion(EString[] attribute, int[] intvalue,
        byte[] bytevalue, boolean selected[], FocusItem control,
        BackgroundControl bgc)
    {
        String imageURL;

        imageURL = attribute[0].getString();
        int imageWidth = intvalue[0], imageHeight = intvalue[1];

        // When the image is wider than the current width, the layout width is widened to fit it.
        // This changes displayWidth for every item laid out afterwards.
        if (displayWidth < imageWidth)
        {
            displayWidth = imageWidth;
        }
        if (imageURL != null && imageWidth >= 0 && imageHeight >= 0)
        {
            // The key gets the declared size appended, so the same URL at two sizes gives two
            // keys. Example: "a.png" with width 0 and height 0 becomes "a.png#0,0".
            imageURL += "#" + imageWidth + "," + imageHeight;

            if (imageWidth > displayWidth)
            {
                imageWidth = displayWidth;
                if (imageHeight == 0)
                {
                    imageHeight = 1;
                }
            }
            // An image with an unknown size is listed as the current item count, then "#", then
            // its key, so its id can be recovered later by getImageIDList.
            if (imageWidth == 0 || imageHeight == 0)
            {
                if (this.noResizeImageList == null)
                {
                    noResizeImageList = new Vector<String>();
                }
                noResizeImageList.addElement((webPage.getItemSize())
                    + "#" + imageURL);
            }

            ImageButtonRegion ir = new ImageButtonRegion(webPage.imageHash,
                imageURL, imageWidth, imageHeight);
            // control must be a ButtonControlItem. The button is always registered as a focus
            // item, even inside a table, and laid out at once.
            ButtonControlItem button = (ButtonControlItem) control;
            button.addRegion(ir);
            webPage.addFocusItem(button); // 把control加入到可获得焦点的列表
            if (blInsideTD && bgc != null)
            {
                bgc.addControls(button);
            }
            newMessage();
        }
    }

    /**
     * 增加一个图片
     * 
     * @param attribute
     *            EString[] 图片名称属性
     * @param intvalue
     *            int[] 图片的宽度和高度
     * @param control
     *            Object 图片所属的按钮或链接
     */
    public void addImageRegion(EString[] attribute, int[] intvalue,
        byte[] bytevalue, boolean selected[], Object control,
        BackgroundControl bgc)
    {
        // Negative sizes or a null URL add nothing. A zero size is allowed and queues the image in
        // the unresized list.
        String imageURL;

        imageURL = attribute[0].getString();
        int imageWidth = intvalue[0], imageHeight = intvalue[1];
        // 添加链接为空的处理。
        if (imageURL != null && imageWidth >= 0 && imageHeight >= 0)
        {
            imageURL += "#" + imageWidth + "," + imageHeight;
            // Too-wide images are scaled to the width with their aspect kept, but never to less
            // than 1 pixel high. Example: 640 x 200 at width 320 becomes 320 x 100.
            if (imageWidth > displayWidth)
            {
                imageHeight = (displayWidth * imageHeight) / imageWidth;
                imageWidth = displayWidth;
                if (imageHeight == 0)
                {
                    imageHeight = 1;
                }
            }
            if (imageWidth == 0 || imageHeight == 0)
            {
                if (this.noResizeImageList == null)
                {
                    noResizeImageList = new Vector<String>();
                }
                noResizeImageList.addElement((webPage.getItemSize())
                    + "#" + imageURL);
            }

            if (imageWidth > displayWidth)
            {
                imageHeight = (displayWidth * imageHeight) / imageWidth;
                imageWidth = displayWidth;
            }

            ImageArear ia = new ImageArear(webPage.imageHash, imageURL,
                imageWidth, imageHeight);
            // The image area records whether it belongs to a button or to a link; any other
            // control object is ignored.
            if (control != null)
            {
                if (control instanceof ButtonControlItem)
                {
                    ia.bc = (ButtonControlItem) control;
                }
                else if (control instanceof Link)
                {
                    ia.link = (Link) control;
                }
            }

            // The image joins the current cell, or otherwise the background when inside a cell. In
            // every case it is also registered as a focus item and laid out at once.
            if (blInsideTable && (currentTD != null))
            {
                currentTD.addItems(ia);
            }
            else if (blInsideTD && bgc != null)
            {
                bgc.addControls(ia);
            }

            webPage.addFocusItem(ia);
            newMessage();
        }
    }

    /**
     * Builds an image for a table cell. If the control is a button, the region is attached to the
     * button and nothing else is created. Otherwise an ImageControlItem is made, linked to a Link
     * control if one is given.
     */
    public void addCellImageRegion(EString[] attribute, int[] intvalue,
        byte[] bytevalue, boolean selected[], Object control, Table_TD td)
    {
        String imageURL;

        imageURL = attribute[0].getString();
        int imageWidth = intvalue[0], imageHeight = intvalue[1];

        if (imageURL != null && imageWidth >= 0 && imageHeight >= 0)
        {
            imageURL += "#" + imageWidth + "," + imageHeight;
            if (imageWidth > displayWidth)
            {
                imageHeight = (displayWidth * imageHeight) / imageWidth;
                imageWidth = displayWidth;
                if (imageHeight == 0)
                {
                    imageHeight = 1;
                }
            }
            if (imageWidth == 0 || imageHeight == 0)
            {
                if (this.noResizeImageList == null)
                {
                    noResizeImageList = new Vector<String>();
                }
                noResizeImageList.addElement((webPage.getItemSize())
                    + "#" + imageURL);
            }

            if (imageWidth > displayWidth)
            {
                imageHeight = (displayWidth * imageHeight) / imageWidth;
                imageWidth = displayWidth;
            }

            ImageRegion ir = new ImageRegion(webPage.imageHash, imageURL,
                imageWidth, imageHeight);

            if (control != null)
            {
                if (control instanceof ButtonControlItem)
                {
                    ButtonControlItem button = (ButtonControlItem) control;
                    button.addRegion(ir);
                    return;
                }
            }

            ImageControlItem image = new ImageControlItem(ir);
            if (control != null)
            {
                if (control instanceof Link)
                {
                    image.link = (Link) control;
                }
            }
            // Any current cell receives the image. Inside a table it stops there; otherwise it
            // goes to the given td when inside a cell, or else becomes a focus item laid out at
            // once.
            if (currentTD != null)
            {
                currentTD.addItems(image);
            }
            if (blInsideTable && (currentTD != null))
            {
                return;
            }

            if (blInsideTD)
            {
                td.addItems(image);
            }
            else
            {
                webPage.addFocusItem(image);
                newMessage();
            }
        }
    }

    /**
     * 增加一个图片的Key和Value进网页的图片列表中
     * 
     * @param imageName
     *            String key值
     * @param imgByte
     *            byte[]内容值
     */
    public void addImage(String imageName, byte[] imgByte)
    {
        // Bytes of a queued image of unknown size are held back until putImageToPaint. Other
        // images go straight into the page's image table, and the page is asked to redraw from any
        // thread.
        if ((noResizeImageList != null) && isNoResizeImage(imageName) == true)
        {
            if (this.noResizeImageEntry == null)
            {
                noResizeImageEntry = new Hashtable<String, byte[]>();
            }
            noResizeImageEntry.put(imageName, imgByte);
        }
        else
        {
            this.webPage.imageHash.put(imageName, imgByte);
        }
        this.webPage.postInvalidate();
    }

    /**
     * 图片缩放
     * 
     * @param bitmap
     * @param w
     * @param h
     * @return
     */
    public static Bitmap resizeImage(Image bitmap, int w, int h)
    {
        // Scales to exactly w x h with no regard to aspect. Example: 200 x 100 to 100 x 100 uses
        // scales 0.5 and 1.0.
        Bitmap BitmapOrg = bitmap.bitmap;

        int width = BitmapOrg.getWidth();
        int height = BitmapOrg.getHeight();
        int newWidth = w;
        int newHeight = h;

        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // create a matrix for spring.the matrix to scale the bitmap
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // createa new bitmap
        Bitmap resizedBitmap = Bitmap.createBitmap(BitmapOrg, 0, 0, width,
            height, matrix, true);
        return resizedBitmap;
    }

    /**
     * 判定要增加的图片是否在未设置大小的图片队列中,有返回true ,没有返回 false
     * 
     * @param imageName
     *            String
     * @return boolean
     */
    private boolean isNoResizeImage(String imageName)
    {
        // Matches by suffix because list entries have the form id + "#" + key. The name must
        // therefore include the "#w,h" size suffix. Example: "3#pic.png#0,0" matches
        // "pic.png#0,0".
        if (noResizeImageList != null)
        {
            for (int i = 0; i < noResizeImageList.size(); i++)
            {
                String string = noResizeImageList.elementAt(i);
                if (string.endsWith(imageName))
                {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * PUT图片进paint 图片在加载完后把这些刚加载进的图片放进paint表中，以供绘制
     * 
     * @throws OutOfMemoryError
     */
    public void putImageToPaint() throws IOException, OutOfMemoryError
    {
        // Copies every held image into the page's image table. The held entries stay in
        // noResizeImageEntry, so a second call copies them again. System.gc only requests a
        // collection first.
        System.gc();
        if (noResizeImageEntry != null)
        {
            Enumeration<String> er = noResizeImageEntry.keys();
            while (er.hasMoreElements())
            {
                String key = er.nextElement();
                webPage.imageHash.put(key, (noResizeImageEntry.get(key)));
            }
        }

    }

    /**
     * 加入一个下拉框
     * 
     * @param htmlselect
     *            HtmlSelect 下拉框
     * @param wmlCard
     *            WmlCard 所属CARD
     * @param htmlform
     *            HtmlForm 所属FORM
     * @param displayFont
     *            Font 当前字体
     */
    public void addSelectControl(HtmlSelect htmlselect, WmlCard wmlCard,
        HtmlForm htmlform, Font displayFont, boolean blnSelectAction,
        String controlID, BackgroundControl bgc)
    {
        // Trimming the option list frees its spare capacity once no more options are added.
        if (htmlselect.optionList != null)
        {
            htmlselect.optionList.trimToSize();
        }
        // A WmlCard takes precedence. A select action's clientAction control, with an id
        // defaulting to the select's name, is added only for an HTML form.
        if (wmlCard != null)
        {
            wmlCard.appendControl(htmlselect);
        }
        else if (htmlform != null)
        {
            htmlform.appendControl(htmlselect);
            if (blnSelectAction)
            {
                if (controlID == null)
                {
                    controlID = htmlselect.getName();
                }
                HtmlFormControl formControl = new HtmlFormControl(
                    "clientAction", controlID + ".click", false, controlID);
                htmlform.appendControl(formControl);
            }
        }
        if (null != webPage.formList && null != htmlselect)
        {
            webPage.formList.addElement(htmlselect);
        }
        SelectControlItem select = new SelectControlItem(htmlselect,
            displayFont, blnSelectAction, htmlselect.isDisable(), htmlform,
            controlID);
        if (blInsideTable && (currentTD != null))
        {
            currentTD.addItems(select);
        }
        else
        {
            if (blInsideTD && bgc != null)
            {
                bgc.addControls(select);
            }
            webPage.addFocusItem(select);
            newMessage();
        }
    }

    /**
     * Lays out exactly one item, the one after currentIndex. add* methods call this right after
     * registering a focus item, so the layout keeps pace with parsing.
     */
    public void newMessage()
    {
        layout(currentIndex + 1, displayWidth, pageStartX);

    }

    /**
     * 判定图片是否在未设置大小的图片队列中
     * 
     * @param imageName
     * @return
     */
    private boolean isHaveObject(String imageName)
    {
        // Same suffix match as isNoResizeImage.
        if (noResizeImageList != null)
        {
            for (int i = 0; i < noResizeImageList.size(); i++)
            {
                String string = noResizeImageList.elementAt(i);
                if (string.endsWith(imageName))
                {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * 得到刚加到屏幕的图片的ID值
     * 
     * @return int[] ID List
     */
    public int[] getImageIDList()
    {
        // Returns the ids parsed from before the first "#" of each queued entry, sorted ascending,
        // or null when nothing is queued. Example: entries "7#a" and "3#b" give {3, 7}.
        int imageID[];
        if (noResizeImageList != null)
        {
            int pos;
            Enumeration<String> ex = noResizeImageList.elements();
            String key;
            imageID = new int[noResizeImageList.size()];
            int i = 0;
            while (ex.hasMoreElements())
            {
                key = ex.nextElement();
                pos = key.indexOf("#");
                imageID[i++] = CommonTools.getIntValue(key.substring(0, pos));
            }

            return sort(imageID);
        }
        return null;
    }

    /**
     * ImageID 排序
     * 
     * @param index
     *            int[]
     * @return int[]
     */
    private int[] sort(int index[])
    {
        // Sorts in place by exchange and returns the same array. Each position i is compared with
        // every later one and swapped when larger. A null array is returned as is.
        if (index != null)
        {
            for (int i = 0; i < index.length; i++)
            {
                for (int m = i + 1; index.length - m > 0; m++)
                {
                    if (index[i] > index[m])
                    {
                        int temp = index[i];
                        index[i] = index[m];
                        index[m] = temp;
                    }
                }
            }
            return index;
        }
        return index;
    }

    /**
     * 加入一个TABLE
     * 
     * @param table
     *            Table
     */
    public void addTable(Table table)
    {
        // Registers the table as a block and makes it the current table for later cell handling.
        webPage.addBlock(table);
        currentTable = table;
    }

    /**
     * Registers a table cell with the page as a block.
     */
    public void addTD(Table_TD td)
    {
        webPage.addBlock(td);
    }

    /**
     * 加入框架
     * 
     * @param attri
     *            EString[] FRAME标签的属性值名
     * @param size
     *            int[] FRAME标签的属性值
     */
    public void addFrame(EString[] attri, final int[] size)
    {
        // attri holds at least three entries, read as source, id and name. An entry counts only
        // when its bytes are present; otherwise that value stays null. size supplies two values
        // passed to newFrame after the name.
        String src = null, id = null, name = null;
        if (attri != null)
        {
            if (attri[0].byt != null)
            {
                src = attri[0].getString();
            }
            if (attri[1].byt != null)
            {
                id = attri[1].getString();
            }
            if (attri[2].byt != null)
            {
                name = attri[2].getString();
            }
        }
        final String src1 = src;
        final String id1 = id;
        final String name1 = name;
        // Through the handler, frame creation runs on the handler's thread. size is read only when
        // the Runnable runs, so changes to the array before then take effect.
        if (handler != null)
        {
            handler.post(mFrame = new Runnable()
            {
                public void run()
                {
                    webPage.newFrame(src1, id1, name1, size[0], size[1]);
                }

            });
        }
        else
        {
            this.webPage.newFrame(src, id, name, size[0], size[1]);
        }

    }

    /**
     * The colour change runs on the handler's thread when there is one, otherwise directly.
     */
    public void setBodyColor(final int color)
    {
        if (handler != null)
        {
            handler.post(new Runnable()
            {

                public void run()
                {
                    webPage.setBodyColor(color);
                }

            });
        }
        else
        {
            webPage.setBodyColor(color);
        }
    }

    /**
     * Same thread choice as setBodyColor, for the frame colour.
     */
    public void setFrameColor(final int color)
    {
        if (handler != null)
        {
            handler.post(new Runnable()
            {

                public void run()
                {
                    webPage.setFrameColor(color);
                }

            });
        }
        else
        {
            webPage.setFrameColor(color);
        }
    }

    /**
     * Unlike layoutBreak, this only wraps when the row holds something, so repeated calls add no
     * extra gap.
     */
    public void nextLine()
    {
        if (currentBeginX > pageStartX)
        {
            currentBeginX = pageStartX;
            currentBeginY += maxRowHeight + rowSpan;
            maxRowHeight = 0;
        }
    }

}
