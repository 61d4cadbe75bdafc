/*
 * Builds a menu panel from XML attributes and nested tags, draws it with a title, scroll bar and
 * bottom buttons, and turns key and touch input into selection changes, scrolling and scripts.
 * loadAttributes reads sizes (absolute or a percentage of the screen), scripts and nested form, s
 * and tag children, then setBounds derives the inner clip area and resets scrollOffset to innerY.
 * Selection, the opened flag and most scripts are read through root, which is this widget unless
 * attachTo points it at another one, so widgets sharing a root share one selection. paint runs
 * root's open script once, lays root's elements out from a Region starting at scrollOffset, and
 * stores contentHeight, which handleKey (as maxOffset), handlePointer and handleDrag use to keep
 * scrollOffset between innerY and innerY-(contentHeight-innerHeight). Scripts run through
 * getInterpreter, which builds a TextBuffer with a MenuListener on first use unless an s tag
 * already supplied one.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Widget extends ElementGroup{
    /**
     * Public and static, so a change affects every widget's clip area the next time setBounds
     * runs; setBounds reserves one pixel more than this below the title.
     */
    public static byte TITLE_HEIGHT = 27;           //标题高度
    /**
     * setBounds takes this off innerHeight when buttons are shown, paint fills a black strip this
     * tall at the bottom, and softKeyZone tests touches inside the same strip.
     */
    private static byte BAR_HEIGHT = 16;             //底部按钮高度
    /**
     * Set only by addPage; findInRoot climbs these links to the top widget, and tagOwner falls
     * back to it when this widget has no tag.
     */
    private Widget parent = null;
    public String pluginId = null;                  //控件实现类名
    public String type = null;                      //菜单显示类型
    public Display display = null;                  //ui实例
    /**
     * Taken from the first character of the hk attribute; keys 16 and 15 jump six elements only
     * while it is 0, and otherwise they fall through to the selected element's own key handling.
     */
    private byte hotkey;                            //快捷键(视控件而定)
    /**
     * Static, so one sm widget clearing it in loadAttributes turns off handlePointer for every
     * widget until enableTouch sets it again.
     */
    public static boolean touchEnabled = true;
    /**
     * Sub-forms added by addPage; findChild searches only this list and findWidget recurses
     * through it.
     */
    private ObjectList children = null;
    public String title = null;                     //菜单标题
    /**
     * Comes from the mtl attribute; paint draws it as a button header only when title is null, and
     * it still reserves the title strip in setBounds.
     */
    private String menuTitle = null;
    /**
     * Read and written through root, so one selection is shared by every widget with the same
     * root; it can also hold the tag, which then receives all keys in handleKey.
     */
    public LayoutNode selected = null;              //当前选择的选项
    /**
     * Reused by every paint: paint resets its origin and clip fields, the elements advance y and
     * lineHeight, and handleKey later reads those values to know where the content ended.
     */
    public Region layout = null;                    //当前布局
    /**
     * Screen y where the content starts: innerY means not scrolled, and smaller values move the
     * content up, so every clamp keeps it at or below innerY.
     */
    private int scrollOffset = 0;                   //当前滚轴滚动高度
    /**
     * While true on root, paint runs runScript after every frame; a run attribute sets it and
     * close clears it on the widget being closed.
     */
    public boolean running = false;                 //是否运行
    /**
     * Set by an s child tag in loadAttributes, or created by getInterpreter on first use.
     */
    private TextBuffer interpreter = null;
    private StringBuffer scriptBuffer = null;       //用户脚本
    private String runScript = null;
    /**
     * Stays -1 until a paint finds content taller than the clip; handlePointer and handleDrag use
     * the scroll bar only when it is not -1.
     */
    private int scrollBarY = 0;                     //滚动条的位置以及长度
    private int scrollBarHeight = 0;
    /**
     * Written at the end of each paint, so the scroll clamps in handlePointer and handleDrag use
     * the height measured in the last frame.
     */
    private int contentHeight = 0;                  //内容的高度
    /**
     * The last pointer y; handleDrag scrolls by the difference between it and the new y.
     */
    private int lastTouchY = 0;
    /**
     * On root, a true value makes the next paint run openScript once and clear it; the open
     * attribute, attachTo and placeChild set it.
     */
    public boolean opened = false;
    private String openScript = null;
    private String closeScript = null;
    public long selectTime = 0l;                     //最近一次选择的时间
    /**
     * Defaults to this; attachTo replaces it so that selection, scripts and the painted elements
     * come from another widget.
     */
    public Widget root = this;
    /**
     * When set, tagOwner returns this widget, and paint draws the tag in place of the title.
     */
    public TagWidget tag = null;                    //光标
    /**
     * Only presence matters for the bl and br scripts here: either one being non-null makes
     * showsButtons true.
     */
    private String leftScript = null;
    private String rightScript = null;
    /**
     * When set on root, confirm runs it instead of firing the selected element.
     */
    private String okScript = null;
    /**
     * Runs for key 18 and the right soft key; without it that action closes the widget.
     */
    public String secondaryScript = null;

    //加载控件
    public Widget(Display _display){
        type = "";                                  //默认状态下为正常菜单类型
        children = new ObjectList(0);
        layout = new Region();
        // Short.MIN_VALUE marks the scroll as unset until setBounds or attachTo sets it to innerY.
        scrollOffset = Short.MIN_VALUE;
        scriptBuffer = new StringBuffer();
        borderType = 2;                             //默认边框类型
        // -1 in all three means no scroll bar yet and no touch to drag from, which the scroll
        // checks in handlePointer and handleDrag test for.
        scrollBarHeight = scrollBarY = lastTouchY = -1;
        selectTime = 0;
        display = _display;
    }

    /**
     * Same defaults as the other constructor, but display stays null, and dispatch skips its call
     * in that case.
     */
    public Widget(){
        type = "";                                  //默认状态下为正常菜单类型
        children = new ObjectList(0);
        layout = new Region();
        scrollOffset = Short.MIN_VALUE;
        scriptBuffer = new StringBuffer();
        borderType = 2;                             //默认边框类型
        scrollBarHeight = scrollBarY = lastTouchY = -1;
        selectTime = 0;
    }

//  设置根控件
    public final void attachTo(Widget widget){
        // A null target leaves root unchanged.
        if (widget == null)
            return;
        // From here on, selection, the opened flag and scripts come from the new root; the
        // selection becomes the tag from tagOwner, which is null when neither this widget nor its
        // parent has one, and the view returns to the top.
        this.root = widget;
        root.opened = true;
        root.selected = tagOwner().tag;
        scrollOffset = innerY;
    }

//  绘制菜单
    public final void paint(Graphics g){
        // The flag is cleared before the script runs, so the open script runs once per opening.
        if (root.opened && root.openScript != null){
            root.opened = false;
            root.getInterpreter().run(root.openScript);
        }
        // The Region starts at the clip's left edge and at scrollOffset, so one scroll value
        // shifts every element.
        layout.x = innerX;
        layout.y = (short)scrollOffset;
        layout.clipHeight = innerHeight;
        layout.clipY = innerY;
        paint(g, layout);
        // runScript repeats on every frame while root.running stays true.
        if (root.runScript != null && root.running){
            root.getInterpreter().run(root.runScript);
        }
    }




    //按父菜单布局paint
    //graphics 画布，layout 布局,完成布局后更新
    public Region paint(Graphics g, Region layout)
    {
        // An invisible widget returns the layout unchanged, so the caller's next element starts
        // where this one would have.
        if (visible == false)
            return layout;
        // The clip reaches 10 pixels past the right and bottom edges while the background and
        // frame are drawn, and is reset to the exact bounds after the elements.
        g.setClip(left, top, width+10, height+10);

        //绘制按边框外部背景
        if (borderType != -1){
            if (borderType == -2){
                g.setColor(0);
                g.fillRect(left, top, width, height);
                g.setColor(-1);
            }else{
                g.setColor(105, 113, 113);
                g.fillRect(left, top, width, height);
                g.setColor(-1);
            }
        }
        BattleController.drawFrame(g, borderType, color, left, top, width, height);

        // Elements are drawn only inside the inner area, which here is one pixel taller than
        // innerHeight.
        g.clipRect(innerX, innerY, innerWidth, innerHeight+1);   // 进入clip状态
        {
//          ----绘制所有元素----
            layout.lineHeight = 0;
            // Root's elements are painted, not this widget's own, and each returns the Region
            // advanced past itself for the next one.
            for (int i = 0; i < root.childCount; i++){
                layout = root.getChild(i).paint(g, layout);
            }
        }
        g.setClip(left, top, width, height);  // 回复正常clip状态

        // The elements add to the layout's y and lineHeight, and scrollOffset is taken back off, so
        // contentHeight is the full height of the content whatever the current scroll. handleKey
        // works out maxOffset the same way.
        contentHeight = layout.y + layout.lineHeight - scrollOffset;
        // No content in a zero or negative clip area is reported as a UI error naming the widget,
        // and the scroll bar, selection box, title and buttons are skipped.
        if (contentHeight == 0 && innerHeight <= 0){
            Display.reportError(new StringBuffer().append("ui error!name:").append(name).toString());
            return layout;
        }
        int barX;
        int barY;
        int barWidth;
        int barHeight;
        g.setColor(2);
        // The bar appears only when the content is taller than the clip; its track starts at
        // innerY+4 and is 8 pixels shorter than the clip.
        if (contentHeight > innerHeight){
            barX = left;
            barY = innerY+4;
            barWidth = width;
            barHeight = innerHeight-8;
            // The thumb position is in proportion to the scroll. With barHeight 200, contentHeight
            // 400 and scrollOffset at innerY-100, this gives 200*100/400 = 50, and the thumb height
            // below is 200*200/400+2 = 102.
            scrollBarY = barHeight*(innerY-scrollOffset)/contentHeight;
            scrollBarHeight = barHeight*barHeight/contentHeight+2;
            // Three nested rectangles, 6, 4 and 2 pixels wide and each inset one more pixel, draw
            // the thumb with an outline.
            g.setColor(3746866);
            g.fillRect(barX+barWidth-7, barY+scrollBarY, 6, scrollBarHeight);
            g.setColor(12688514);
            g.fillRect(barX+barWidth-6, barY+scrollBarY+1, 4, scrollBarHeight-2);
            g.setColor(10387303);
            g.fillRect(barX+barWidth-5, barY+scrollBarY+2, 2, scrollBarHeight-4);
        }

        // 如果有选中项, 绘制marquee
        String text = null;
        // The box shows the selected element's text only when it is non-empty and does not begin
        // with a backquote.
        if ((root.selected != null)
                && (text = root.selected.text) != null
                && !"".equals(text) && text.charAt(0) != '`'
                && text.length() > 0){
            // The box starts one CJK width right of the element and is at most half the screen
            // wide: with screen 240, CJK width 12 and left 40, x is 52 and w is cut from 188 to
            // 120. Its height is the wrapped line count times FONT_HEIGHT plus 2, and it sits
            // above the element, or below it when it would rise above innerY.
            int x = root.selected.left+Region.CJK_WIDTH;
            int w = MainCanvas.screenWidth-x;
            if (w > MainCanvas.screenWidth>>1)
                w = MainCanvas.screenWidth>>1;
            String[] lines = LayoutNode.wrapText(text, w-4, Region.font);
            int h = (lines.length*Region.FONT_HEIGHT)+2;
            int y = root.selected.top-h;
            if (x+w > MainCanvas.screenWidth)
                x = MainCanvas.screenWidth-w-2;
            // A single line shrinks the box to the text: 4 pixels plus one CJK width per
            // character.
            if (lines.length == 1){
                w = 4+(lines[0].length()*Region.CJK_WIDTH);
            }
            if (y < innerY){
                y = root.selected.top+Region.FONT_HEIGHT;
            }
            TextPainter.drawTextBox(g, x, y, text, w);
        }


//      标题要进行全屏绘制========================
        g.setColor(16777215);
        // The clip is widened to the whole screen so the title or tag can draw outside this
        // widget's bounds.
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        g.setColor(LayoutNode.PALETTE[0][2]);
        if (tag != null){
            //如果有标签符, 那么不绘制标题
            tag.paint(g, layout);
        }else if (title != null){
            // BITMAP draws a region of image 14 centred horizontally 10 pixels from the top
            // instead of text, and setBounds reserves no title strip for it.
            if (title.equals("BITMAP")){
                int position=(MainCanvas.screenWidth-60)>>1;
                TileMap.drawTransformedImage(g, Resources.getImage(14),position, 10, 144, 30, 60, 15, 0);
            }else if (title.equals("选择人物")||title.equals("登陆界面")||title.equals("修改密码")||title.equals("服务器列表")){
            	
            	BattleController.drawHeaderBar(g, left, top, width);
            	TextPainter.drawOutlinedText(g, left+(width>>1), top+2, title, 10016752, 0, Graphics.TOP|Graphics.HCENTER);
            	
            }else {
                BattleController.drawHeaderBar(g, left, top, width);
                TextPainter.drawOutlinedText(g, left+(width>>1), top+2, title, 10016752, 0, Graphics.TOP|Graphics.HCENTER);
            }
        }else if (menuTitle!=null){
            // drawButton gets false as its last argument only for the any type.
            if ("any".equals(type))
                BattleController.drawButton(g, left, top, width, menuTitle, false);
            else
                BattleController.drawButton(g, left, top, width, menuTitle, true);
        }


//  绘制按钮===================================
        if (showsButtons()){
//    		底部区域
            g.setColor(0);
            // The bar is drawn over the bottom BAR_HEIGHT pixels, with images at the left and
            // right corners and one centred on the bottom edge.
            g.fillRect(left, top+height-BAR_HEIGHT, width, BAR_HEIGHT);
            TileMap.drawTransformedImage(g, Resources.getImage(14), 
                    left, top+height-14, 
                    177, 0, 26, 13, 0);
            TileMap.drawTransformedImage(g, Resources.getImage(2), 
                    left+27, top+height-13, 
                    299, 0, 11, 12, 0);
            TileMap.drawTransformedImage(g, Resources.getImage(14), 
                    left+width-27, top+height-14, 
                    177, 13, 26, 13, 0);
            TileMap.drawTransformedImage(g, Resources.getImage(2),
                    left+width-39, top+height-13,
                    310, 0, 11, 12, 0);
            g.drawImage(Resources.getImage(44), left+(width>>1), top+height-2, Graphics.BOTTOM|Graphics.HCENTER);
        }
        return layout;
    }

    //查找控件的子控件
    public final Widget findChild(String name){
        // Only direct children are searched, by exact name, and unnamed ones are skipped;
        // findWidget is the recursive, case-insensitive search.
        int cnt = children.size;
        for (int i = 0; i < cnt; i++){
            Widget child = (Widget)children.get(i);
            if (child.name != null && child.name.equals(name))
                return child;
        }
        return null;
    }

    //直接处理按键消息
    public final void handleKey(int key){
        // selectIndex is the neighbour's index in the focusable list; steps is how many elements
        // one press moves, 6 for keys 15 and 16.
        int selectIndex = -1;
        int steps = 1;
        // Widgets of type sm ignore all keys.
        if (root.type != null && root.type.equals("sm"))
            return;
        // While the tag holds the selection it receives every key.
        if (tagOwner().tag != null && root.selected == tagOwner().tag){
            tagOwner().tag.handleKey(key);
            return;
        }
        // With nothing selected, the first focusable element is selected before the key is
        // handled.
        if (root.selected == null){
            ObjectList displayNodes = ElementGroup.collectFocusable(root, null);        //得到可被选择的要素
            if (displayNodes.size > 0){
                root.selected = (LayoutNode)displayNodes.first();
                selectTime = Display.currentTime;
            }
        }

        // If still nothing is selectable and the tag accepts this widget's name, the tag takes the
        // selection and the key is used up.
        if (root.selected == null && tagOwner().tag != null && tagOwner().tag.accepts(name)){
            root.selected = tagOwner().tag;
            return;
        }

        // Negative keys do nothing, and for type any every other key closes the widget.
        if (key >= 0){
            if (root.type != null && root.type.equals("any")){
                close();
                Display.requestRepaint();
            }else if (key == 18){
                if (tagOwner().tag != null && tagOwner().tag.accepts(name)){
                    root.selected = tagOwner().tag;
                    return;
                }
                activateSecondary();
            }else if (key == 17){
                confirm();
            }else if (root.selected != null && root.selected instanceof ScrollItem){
                root.selected.handleKey(-1);
            }else{
                ObjectList nodes = ElementGroup.collectFocusable(root, null);            //得到可被选择的要素
                // The full content height, the same quantity paint stores in contentHeight, taken
                // from the Region the last paint left behind.
                int maxOffset = layout.y+layout.lineHeight-scrollOffset;
                int direction = -1;
                // Keys 1 and 3 move forward through the list and 0 and 2 move back; 2 and 3 are
                // the left and right directions a FormItem's commands answer to.
                if (key == 0){
                    direction = 0;
                }else if (key == 1){
                    direction = 1;
                }else if (key == 2){
                    direction = 2;
                }else if (key == 3){
                    direction = 3;
                }else if (key == 16 && hotkey == 0){
                    direction = 0;
                    steps = 6;
                }else if (key == 15 && hotkey == 0){
                    direction = 1;
                    steps = 6;
                }
                //当前选择项是表单项且有对应方向的处理时, 交给选择项处理
                if (root.selected != null
                        && root.selected instanceof FormItem
                        && steps == 1
                        && ((((FormItem)root.selected).leftCommand != null && direction == 2)
                                || (((FormItem)root.selected).rightCommand != null && direction == 3)
                                )
                ){
                    root.selected.handleKey(key);
                    return;
                }
                // Each step looks for a target: first locate in that direction, then for down the
                // next element on a different row, and last simply the next element in the list.
                if (direction == 1 || direction == 3){//down, 增大
                    while (steps > 0){
                        steps--;
                        selectIndex = nodes.indexOf(root.selected)+1;
                        if (selectIndex < nodes.size){
                            LayoutNode target = null;
                            if (root.selected != null)
                                target = root.selected.locate(root.selected, (byte)direction);
                            if (target == null && direction == 1){
                                for (int i = selectIndex; i < nodes.size; i++){
                                    LayoutNode candidate = (LayoutNode)nodes.get(i);
                                    if (candidate.top != root.selected.top){
                                        target = candidate;
                                        break;
                                    }
                                }
                            }
                            if (target == null)
                                target = (LayoutNode)nodes.get(selectIndex);
                            // Reaching the first or last index ends a six-step move early.
                            if (selectIndex==0 || selectIndex==nodes.size-1)
                                steps = 0;
                            // The target is selected only if its top plus a line and 6 pixels of
                            // margin fits in the clip; otherwise the view scrolls one line and the
                            // target waits for a later press.
                            if (target.top+layout.lineHeight+6 <= innerY+innerHeight){
                                root.selected = target;
                                selectTime = Display.currentTime;
                            }else{
                                scrollOffset -= Region.FONT_HEIGHT;
                                // innerY-(maxOffset-innerHeight) is the lowest allowed scroll, where
                                // the bottom of the content meets the bottom of the clip. With
                                // innerY 40, innerHeight 200 and content 500, this is -260.
                                if (layout.y-Region.FONT_HEIGHT+layout.lineHeight <= innerY+innerHeight)
                                    scrollOffset = innerY-(maxOffset-innerHeight);
                            }
                        }else if ((scrollOffset != innerY - (maxOffset-innerHeight) && maxOffset >= innerHeight) || nodes.size <= 0){
                            // Past the last element, each step scrolls down one line until the
                            // content reaches its lowest offset, or always when there are no
                            // elements.
                            scrollOffset -= Region.FONT_HEIGHT;
                            if (layout.y-Region.FONT_HEIGHT+layout.lineHeight <= innerY+innerHeight)
                                scrollOffset = innerY-(maxOffset-innerHeight);
                        }else{
                            // At the end of both list and content, the selection wraps to the
                            // first element and the view returns to the top.
                            root.selected = (LayoutNode)nodes.first();
                            selectTime = Display.currentTime;
                            scrollOffset = innerY;
                        }
                        // Content shorter than the clip never scrolls.
                        if (maxOffset < innerHeight)
                            scrollOffset = innerY;
                        if (root.selected != null 
                                && root.selected.label != null){
                            // The selected element's label runs as a script through this widget's
                            // interpreter on every step, even when the selection stayed the same.
                            getInterpreter().run(root.selected.label);
                        }
                    }
                }else if (direction == 0 || (direction == 2 && !(root.selected instanceof InputItem))){    //up, 减小
                    // Left moves back only when the selection is not an InputItem; for an
                    // InputItem it falls through to the last branch and reaches the element.
                    while (steps > 0){
                        steps--;
                        // Moving up from the first element hands the selection to the tag when it
                        // accepts this widget.
                        if (direction == 0
                                && nodes.indexOf(root.selected) == 0
                                && root.tagOwner().tag != null
                                && tagOwner().tag.accepts(name)){//如果达到菜单顶端
                            root.selected = root.tagOwner().tag;
                            return;
                        }
                        selectIndex = nodes.indexOf(root.selected)-1;
                        if (selectIndex >= 0){
                            LayoutNode target = null;
                            if (root.selected != null)
                                target = root.selected.locate(root.selected, (byte)direction);
                            if (target == null && direction == 0){
                                for (int i = selectIndex; i >= 0; i--){
                                    LayoutNode candidate = (LayoutNode)nodes.get(i);
                                    if (candidate.top != root.selected.top){
                                        target = candidate;
                                        break;
                                    }
                                }
                            }
                            if (target == null)
                                target = (LayoutNode)nodes.get(selectIndex);
                            if (selectIndex==0 || selectIndex==nodes.size-1)
                                steps = 0;
                            // The selection moves up only if the target's top is not above innerY.
                            // Otherwise the view scrolls up one line, clamped at innerY.
                            if (target.top >= innerY){
                                root.selected = target;
                                selectTime = Display.currentTime;
                            }else{
                                scrollOffset += Region.FONT_HEIGHT;
                                if (scrollOffset > innerY)
                                    scrollOffset = innerY;
                            }
                        }else if (scrollOffset == innerY && nodes.size > 0){
                            // At the top of both list and view, the selection wraps to the last
                            // element and the view jumps to its lowest offset.
                            root.selected = (LayoutNode)nodes.get(nodes.size-1);
                            selectTime = Display.currentTime;
                            scrollOffset = innerY-(maxOffset-innerHeight);
                        }else{
                            // Before the first element but still scrolled, each step scrolls up
                            // one line.
                            scrollOffset += Region.FONT_HEIGHT;
                            if (scrollOffset > innerY)
                                scrollOffset = innerY;
                        }
                        if (maxOffset < innerHeight)
                            scrollOffset = innerY;
                        if (root.selected != null 
                                && root.selected.label != null){
                            getInterpreter().run(root.selected.label);
                        }                    
                    }
                }else{
                    // Other keys land here, including left on an InputItem and keys 15 and 16
                    // while hotkey is set, and they need a selection.
                    if (root.selected == null)
                        return;
                    int digit = -1;
                    // Each element whose mnemonic character minus '0' equals the digit is
                    // selected, activated and scrolled into view; mnemonic 0 also matches digit
                    // 10, and two more offsets match digits 15 and 16. The loop does not stop, so
                    // the last match keeps the selection.
                    if((digit = Display.digitKey()) != -1){
                        //按数字键时选择对应快捷键的元素
                        for (int i = 0; i < nodes.size; i++){
                            LayoutNode node = (LayoutNode)nodes.get(i);                            
                            if (node.getMnemonic() != 0){
                                int mnemonic = node.getMnemonic()-'0';
                                if (mnemonic == digit || (mnemonic == 0 && digit == 10) || ( mnemonic == -13 && digit ==15)||(mnemonic == -6 && digit ==16)){
                                    root.selected = node;
                                    node.onActivate();
                                    // An element above the clip scrolls down by the gap, so with
                                    // innerY 30 and top 10 the offset grows by 20; one below
                                    // scrolls up by its overshoot plus one line.
                                    if (node.top < innerY){
                                        scrollOffset += innerY-node.top;
                                    }
                                    if (node.top > innerY+innerHeight){
                                        scrollOffset -= (node.top-(innerY+innerHeight))+Region.FONT_HEIGHT;
                                    }
                                    Display.requestRepaint();
                                }
                            }
                        }
                    }
                    // The key reaches the selected element only when the top widget on display
                    // shares this root and the element's top lies within the clip.
                    if (display.topWidget() != null && display.topWidget().root == root){
                        if (root.selected != null)
                            if (root.selected.top >= innerY && root.selected.top <= innerY+innerHeight){
                                root.selected.handleKey(key);
                                Display.requestRepaint();
                            }
                    }
                }
            }
        }
    }
    //确定按钮:=========================================================
    public final void confirm(){
        // Root's ok script replaces firing; onFire gets -1,-1 where handlePointer would pass the
        // touch point.
        if (root.okScript != null){
            root.getInterpreter().run(root.okScript);
        }else if (root.selected != null){
            root.selected.onFire(-1, -1);
        }
        Display.requestRepaint();
    }
    //取消按钮======================================================
    private void activateSecondary(){
        // Without a secondary script the secondary action closes the widget.
        if (root.secondaryScript != null)
        {
			root.getInterpreter().run(root.secondaryScript);
        }
        else
        {
        	close();
        }
        Display.requestRepaint();
    }
    //直接处理touch消息
    public final void handlePointer(int x, int y){
        if (touchEnabled == false)
            return;
        if (root.type != null && root.type.equals("sm"))
            return;
        // A touch on type any closes it and resets the pointer, before any element is tested.
        if (root.type != null && root.type.equals("any")){
            close();
            MainCanvas.resetPointer();
            return;
        }
        ObjectList nodes = ElementGroup.collectFocusable(root, null);        //得到可以被选择的要素
        // With nothing selected, the first focusable element is selected; selectTime changes only
        // when it is a FormItem.
        if (root.selected == null && nodes.size > 0){
            root.selected = (LayoutNode)nodes.first();
            if (root.selected instanceof FormItem)
                selectTime = Display.currentTime;
        }
//        判断是否触摸了下面的按钮
        if (root.showsButtons() ){
        	if(softKeyZone(x, y) == 0){
        		root.confirm();
        		return;
            }else if(softKeyZone(x,y)==1){
            	root.activateSecondary();
            	return;
            }
        }
        // The tag gets the touch first, and handling goes on either way.
        if (tagOwner().tag != null)
            tagOwner().tag.hitTest(x, y);

        int i = 0;
        LayoutNode node = null;
        // The first element containing the point that is an InputItem, FormItem, DropDownElement
        // or ScrollItem is taken; other kinds are passed over.
        for (; i < nodes.size; i++){
            node = (LayoutNode)nodes.get(i);
            if (node.contains(x, y))
                if (node instanceof InputItem ||
                        node instanceof FormItem ||
                        node instanceof DropDownElement ||
                        node instanceof ScrollItem){
                    selectTime = Display.currentTime;
                    break;
                }
        }
        // Touching the selected element again fires it with the point; touching another one
        // selects it and runs its label.
        if (i < nodes.size){
            if (root.selected != null && node == root.selected){
                root.selected.onFire(x, y);
            }else{
                root.selected = node;
                if (root.selected != null && root.selected.label != null){
                    getInterpreter().run(root.selected.label);
                }
            }
        }

//          处理form
            {
                // Each clickable FormItem's grid rows are tested as left, top, right and bottom
                // edges, a row counting only when its right edge is within the item's width; the
                // first hit is selected and runs onClickCommand when the item has no command.
                ObjectList clickable = ElementGroup.collectClickable(root, null);        //得到可被点击的要素
                for (i = 0; i < clickable.size; i++){
                    LayoutNode element = (LayoutNode)clickable.get(i);            //得到子元素的引用
                    if (element instanceof FormItem){
                        FormItem item = (FormItem)element;
                        boolean selected = false;
                        if (item.grid != null)
                            for (int j = 0; j < item.grid.length; j++)
                                if (x > item.grid[j][0] && y > item.grid[j][1] && x < item.grid[j][2] && y < item.grid[j][3] && item.grid[j][2] <= item.width){
                                    selected = true;
                                    break;
                                }
                        if (selected){
                            if (item.onClickCommand != null && item.command == null){
                                getInterpreter().run(item.onClickCommand);
                            }
                            root.selected = item;
                            break;
                        }
                    }
                }
            } 

            // On the thumb nothing scrolls, but lastTouchY is kept so handleDrag can follow the
            // finger.
            if (scrollBarY != -1){
                lastTouchY = y;
                if (scrollZone(x, y) == 0){  //scrollBar上
                    return;
                }else if (scrollZone(x, y) == 1){
                    // A tap above the thumb scrolls up by the distance between the tap and the top
                    // of the thumb, clamped at innerY.
                    scrollOffset += innerY+4+scrollBarY-y;
                    if (scrollOffset >= innerY)
                        scrollOffset = innerY;
                    return;
                }else if (scrollZone(x, y) == 2){
                    // With innerY 40, scrollBarY 20 and scrollBarHeight 50 the thumb ends at 114,
                    // so a tap at 150 lowers the offset by 36, clamped at
                    // innerY-(contentHeight-innerHeight).
                    scrollOffset -= y-(innerY+4+scrollBarY+scrollBarHeight);
                    if (scrollOffset <= innerY - (contentHeight-innerHeight))
                        scrollOffset = innerY - (contentHeight-innerHeight);
                    return;
                }
            }
        // If nothing above handled the touch, the bottom corners act as soft keys whether or not
        // buttons are drawn: 60 by 40 pixels on screens wider than 330, else 50 by 20; left
        // confirms, right runs the secondary action.
        if(MainCanvas.screenWidth>330){
        	if((x<60)&&(x>0)&&(y<MainCanvas.screenHeight)&&(y>(MainCanvas.screenHeight)-40)){
        		root.confirm();
        		return;
        	}else if((x<MainCanvas.screenWidth)&&(x>MainCanvas.screenWidth-60)&&(y<MainCanvas.screenHeight)&&(y>(MainCanvas.screenHeight)-40)){
        		root.activateSecondary();
        		return;
        	}
        }else{
        	if((x<50)&&(x>0)&&(y<MainCanvas.screenHeight)&&(y>(MainCanvas.screenHeight)-20)){
        		root.confirm();
        		return;	
        	}else if((x<MainCanvas.screenWidth)&&(x>MainCanvas.screenWidth-50)&&(y<MainCanvas.screenHeight)&&(y>(MainCanvas.screenHeight)-20)){
        		root.activateSecondary();
        		return;
        		}
        }

    }
    public final void handleDrag(int y){
        // Dragging works only after a recorded touch, while a scroll bar exists, and while the
        // pointer state is 3.
        if (scrollBarY != -1 && lastTouchY != -1){
            if (MainCanvas.getPointerState() != 3)
                return;
            // The content follows the finger: moving from y 100 to 90 lowers scrollOffset by 10,
            // clamped between innerY and innerY-(contentHeight-innerHeight).
            scrollOffset -= lastTouchY-y;
            if (scrollOffset >= innerY)
                scrollOffset = innerY;
            else if (scrollOffset <= innerY - (contentHeight-innerHeight))
                scrollOffset = innerY - (contentHeight-innerHeight);
            lastTouchY = y;
        }
    }

    // 滚动条区域: 0为滑块, 1为滑块上方, 2为滑块下方
    private int scrollZone(int x, int y){
        // The scroll zone is a strip 23 pixels wide on the right edge, measured from the track top
        // at innerY+4.
        if (x > left+width-3-20 && y > innerY+4+scrollBarY && x < left+width && y < innerY+4+scrollBarY+scrollBarHeight)
            return 0;
        // Above the thumb runs from the track top to the thumb; below runs from the thumb's bottom
        // to innerY+innerHeight; any other point gives -1.
        if (x > left+width-3-20 && x < left+width && y > innerY+4 && y < innerY+4+scrollBarY)
            return 1;
        if (x > left+width-3-20 && x < left+width && y > innerY+4+scrollBarY+scrollBarHeight && y < innerY+innerHeight)
            return 2;
        return -1;
    }
    // 底部按钮区域: 0为左按钮, 1为右按钮
    private byte softKeyZone(int x, int y){
        // Each zone is about two CJK widths wide inside the bottom BAR_HEIGHT strip: with CJK
        // width 12 the left zone spans x from left+1 to left+30, exclusive.
        if (x > left+1 && x < left+6+(Region.CJK_WIDTH<<1)
        && y > top+height-BAR_HEIGHT && y < top+height)
            return 0;
        if (x > left+width-1-(Region.CJK_WIDTH<<1)
                && y > top+height-BAR_HEIGHT && x < left+width-6 && y < top+height)
                    return 1;
        return -1;
    }
//  加载XML===========================================
    public void loadAttributes(XmlReader xmlr){
        // depth lets the tag loop below stop at this form's own closing tag, not one of a nested
        // form.
        depth = xmlr.depth;
        // Short.MIN_VALUE marks a coordinate as unset, to be centred on the screen further down.
        short x = Short.MIN_VALUE;
        short y = Short.MIN_VALUE;
        int l = xmlr.attributeCount;
        for (int i = 0; i < l; i++){
            String name = xmlr.attributeName(i);
            String value = xmlr.attributeValue(i);
            if (name.equals("nm")){	//控件名
                this.name = value;
            }else if (name.equals("tl")){	//控件标题
                title = value;
            }else if (name.equals("mtl")){	//菜单标题
            	menuTitle = value;
            }else if (name.equals("pic")){	//控件图片
                setPicture(Integer.parseInt(value));
            }else if (name.equals("w")){
                // A value with % is a share of the screen: w of 50% on a 240-wide screen gives
                // 120.
                if (value.indexOf('%') >= 0){
                    value = value.trim();
                    width = (short)((Short.parseShort(value.substring(0, value.length()-1))*MainCanvas.screenWidth)/100);
                }else{
                    width = Short.parseShort(value);
                }
            }else if (name.equals("h")){
                if (value.indexOf('%') >= 0){
                    value = value.trim();
                    height = (short)((Short.parseShort(value.substring(0, value.length()-1))*MainCanvas.screenHeight)/100);
                }else{
                    height = Short.parseShort(value);
                    // Absolute heights grow with the font: each pixel of FONT_HEIGHT above 18 adds
                    // a tenth of the height, capped at the screen height, so h 100 with
                    // FONT_HEIGHT 20 becomes 120.
                    int fill = Region.FONT_HEIGHT-18;
                    if (fill > 0){
                        height += (height/10)*fill;
                        if (height >= (short)MainCanvas.screenHeight)
                            height = (short)MainCanvas.screenHeight;
                    }
                }
            }else if (name.equals("x")){
                if (value.indexOf('%') >= 0){
                    value = value.trim();
                    x = (short)((Short.parseShort(value.substring(0, value.length()-1))*MainCanvas.screenWidth)/100);
                }else{
                    x = Short.parseShort(value);
                }
            }else if (name.equals("y")){
                if (value.indexOf('%') >= 0){
                    value = value.trim();
                    y = (short)((Short.parseShort(value.substring(0, value.length()-1))*MainCanvas.screenHeight)/100);
                }else{
                    y = Short.parseShort(value);
                }
            }else if (name.equals("pl")){	//插入的插件Id
                pluginId = value;
            }else if (name.equals("run")){
                runScript = value;
                running = true;
            }else if (name.equals("ob")){
                scriptBuffer.append(value);
            }else if (name.equals("lc")){
            }else if (name.equals("type")){
                type = value;
            }else if (name.equals("open")){
                openScript = value;
                opened = true;
            }else if (name.equals("close")){
                closeScript = value;
            }else if (name.equals("bt")) { 
                // bt uses Byte.parseByte and c a base-16 Integer.parseInt, so a malformed value
                // throws NumberFormatException out of loading.
                borderType=Byte.parseByte(value);
            }else if (name.equals("c")) { 
                color=Integer.parseInt(value, 16);
            }else if (name.equals("text")) { 	//弹出信息
                text=value;
            }
            else if(name.equals("hk")){
            	hotkey = (byte)value.charAt(0);
            }
        }

        // Read by name after the loop; the values for mr and ml are fetched and not kept.
        okScript = xmlr.attribute("ol");
        secondaryScript = xmlr.attribute("or");
        leftScript = xmlr.attribute("bl");
        rightScript = xmlr.attribute("br");
        xmlr.attribute("mr");
        xmlr.attribute("ml");

        // Type sm becomes a one-line box 80% of the screen wide and FONT_HEIGHT+4 tall, 10% from
        // the left and centred vertically, and it clears touch for every widget through the static
        // flag.
        if (type != null && type.equals("sm")){
            x = (short)((MainCanvas.screenWidth*10/100));
            y = (short)((MainCanvas.screenHeight-(Region.FONT_HEIGHT+4))>>1);
            width = (short)((MainCanvas.screenWidth*80/100));
            height = (short)(Region.FONT_HEIGHT+4);
            touchEnabled = false;
        }
        // An unset size fills the screen.
        if (width == Short.MIN_VALUE)
            width = (short)MainCanvas.screenWidth;
        if (height == Short.MIN_VALUE)
            height = (short)MainCanvas.screenHeight;
        //增大宽度
        if (MainCanvas.screenWidth > 330){
        	// On screens wider than 330, any width short of the full screen grows by 80% up to the
        	// screen width: 150 becomes 270.
        	if(width != (short)MainCanvas.screenWidth){
        		width += (width<<3)/10;
        		if (width > (short)MainCanvas.screenWidth)
        			width = (short)MainCanvas.screenWidth;
        	}
        }
        
        
            
        //居中
        if (x == Short.MIN_VALUE)
            x = (short)((MainCanvas.screenWidth-width)>>1);
        // Unset x and y centre the widget on the screen.
        if (y == Short.MIN_VALUE)
            y = (short)((MainCanvas.screenHeight-height)>>1);
        // Plugin ld is pinned 2 pixels from the left and bottom edges, whatever position was
        // loaded.
        if (pluginId != null && pluginId.equals("ld")){
            x = 2;
            y = (short)(MainCanvas.screenHeight-height-2);
        }
        // Without buttons, a widget larger than the screen is shrunk to leave a 2-pixel margin on
        // each side.
        if (!showsButtons()){    //如果没有按钮
            if (width > MainCanvas.screenWidth){
                width = (short)(MainCanvas.screenWidth-4);
                x = 2;	//留出边距
            }
            if (height > MainCanvas.screenHeight){
                height = (short)(MainCanvas.screenHeight-4);
                y = 2;
            }
        }
        // Child tags are read until a form tag with event type 3 arrives at this widget's depth;
        // seekTo moves past each handled child before the next read.
        do{
            xmlr.next();
            String name = xmlr.tagName;
            parseText(xmlr);
            if (xmlr.eventType == 2){
                if (name.equals("form")){
                    // A nested form becomes a child widget on the same display, linked by addPage
                    // before its own attributes load.
                    Widget form = new Widget(display);
                    addPage(form);
                    form.loadAttributes(xmlr);
                }else if (name.equals("s")){
                    xmlr.next();
                    String script = xmlr.getText();
//                加载命令行
                    interpreter = new TextBuffer();
                    interpreter.setText(script);
                    interpreter.setListener(new MenuListener(this));
                    LayoutNode.seekTag(xmlr, name);
                }else if (name.equals("tag")){
                    tag = new TagWidget(this);
                    tag.loadAttributes(xmlr);
                }else
                    parseChild(xmlr);
                xmlr.seekTo(3, name);
            }
        }
        while (!(xmlr.eventType == 3 && xmlr.tagName.equals("form") && depth == xmlr.depth));

//--------------------------------------------------
        setBounds(x, y);
    }
    
    public final void addPage(Widget widget){
        // Links both ways: the child joins children and gets this as its parent for findInRoot and
        // tagOwner.
        children.add(widget);
        widget.parent = this;
    }

    //关闭该菜单
    public final void close(){
        // Clears root's selection, stops this widget's run script and runs root's close script
        // before display.closeTop is called.
        root.selected = null;
        running = false;
        if (root.closeScript != null)
            root.getInterpreter().run(root.closeScript);
        display.closeTop();
    }
    //如果是全屏返回true
    public final boolean isFullScreen(){
        if (width == MainCanvas.screenWidth && height == MainCanvas.screenHeight)
            return true;
        return false;
    }
    //是否显示底部按钮
    private boolean showsButtons(){
        // Type nobut never shows buttons; otherwise a full-screen widget or one with a bl or br
        // script does.
        if(type.equals("nobut")){
        	return false;
        }
    	if (width == MainCanvas.screenWidth && height == MainCanvas.screenHeight)
            return true;
        if (leftScript != null || rightScript != null)
            return true;
        return false;
    }
    //启用点击
    public static void enableTouch(){
        touchEnabled = true;
    }

    /**
     * Climbs parent links to the topmost widget and searches that whole tree, so widgets loaded
     * together can find one another by name.
     */
    public final Widget findInRoot(String name){
        Widget parent = this;
        while (parent.parent != null)
            parent = parent.parent;
        return parent.findWidget(name);
    }

    /**
     * Picks whose tag to use: this widget if it has one, otherwise its parent even when the parent
     * has none, otherwise this widget.
     */
    private Widget tagOwner(){
        if (tag != null)
            return this;
        if (parent != null)
            return parent;
        return this;
    }


//  按名称(不区分大小写)查找控件，找不到返回null
    public final Widget findWidget(String name){
        // Depth-first and case-insensitive: this widget first, then each child's subtree in order,
        // returning the first match.
        if (this.name != null && this.name.toLowerCase().equals(name.toLowerCase())){
            return this;
        }
        int cnt = children.size;
        for (int i = 0; i < cnt; i++){
            Widget child = (Widget)children.get(i);
            Widget c = child.findWidget(name);
            if (c != null)
                return c;
        }
        return null;
    }
    /**
     * The clip area is the bounds less the title bar (TITLE_HEIGHT+1) and the button bar, then
     * less one pixel at the top. With top 0, height 320, a title and buttons, innerY is 29 and
     * innerHeight is 275.
     */
    public void setBounds(int x, int y){
        left = (short)x;
        top = (short)y;
        innerX = left;
        innerWidth = width;
        innerY = top;
        innerHeight = height;
        // A BITMAP title reserves no title strip, while a menu title does.
        if (title != null && !title.equals("BITMAP")){
            innerY += TITLE_HEIGHT+1;
            innerHeight -= TITLE_HEIGHT+1;
        }else if (menuTitle != null){
            innerY += TITLE_HEIGHT+1;
            innerHeight -= TITLE_HEIGHT+1;
        }
        if (showsButtons())
            innerHeight -= BAR_HEIGHT;

        innerY++;
        innerHeight--;
        // The view is reset to the top. handleKey and handlePointer treat scrollOffset == innerY as
        // not scrolled.
        scrollOffset = innerY;
        // A widget with a tag starts with the tag as root's selection.
        if (tag != null)
            root.selected = tag;
    }
//     插入控件

    public final void placeChild(Widget node){
        if (node != null){
            // opened is set so that, while the node is its own root, its next paint runs its open
            // script.
            node.opened = true;
            if (node.pluginId != null && node.pluginId.equals("fw")){
                // An fw node goes 10 pixels right of and below the selection, flips to its left
                // when it would cross the right edge, stays above the bottom 23 pixels and clamps
                // at 0: with screen 240, left 200 and node width 80, x 210 becomes 130.
                if (root.selected != null){
                    short x = root.selected.left;
                    int y = root.selected.top;
                    x = (short)(x+10);
                    y = y+10;
                    int x2 = x-node.width;
                    int y2 = MainCanvas.screenHeight-16-7-node.height;
                    x = (short)(x+node.width <= MainCanvas.screenWidth ? x : x2);
                    y = (short)(y < y2 ? y : y2);
                    if (x < 0)
                        x = 0;
                    if (y < 0)
                        y = 0;    //排除不合适的坐标
                    node.setBounds(x, y);
                }
            }else if (node.pluginId != null && node.pluginId.equals("ddl")){
                // A ddl node opens just below the selection, 1 pixel in from its left, and is 2
                // pixels narrower than it.
                if (root.selected != null){
                    short x = root.selected.left;
                    int y = root.selected.top;
                    x = (short)(x+1);
                    y = (short)(y+root.selected.height);
                    node.width = (short)(root.selected.width-1-1);
                    node.setBounds(x, y);
                }
            }
            // The node is shown even when no plugin applies or nothing is selected.
            display.show(node);
        }
    }

    //选择一个元素
    public final void selectItem(LayoutNode item){
        // An element above the clip scrolls in only when its top is positive; one below is brought
        // up with one extra line of margin.
        root.selected = item;
        if (item != null){
            if (item.top > 0 &&
                    item.top < innerY)
                scrollOffset += innerY-item.top;
            if (item.top > innerY+innerHeight)
                scrollOffset -= (item.top-(innerY+innerHeight))+Region.FONT_HEIGHT;
        }
    }

    public final TextBuffer getInterpreter(){
        // Built on first use with one-space text and a MenuListener bound to this widget, unless
        // an s tag already set one.
        if (interpreter == null){
            interpreter = new TextBuffer();
            interpreter.setText(" ");
            interpreter.setListener(new MenuListener(this));
        }
        return interpreter;
    }

    public final void dispatch(String command){
        // Without a display the command is dropped.
        if (display != null)
            display.execute(command);
    }
    //顺序执行
    public final void runText(String text){
        // Null text is ignored; other text runs through this widget's interpreter, not root's.
        if (text != null){
            TextBuffer interpreter = getInterpreter();
            interpreter.run(text);
        }
    }
}
