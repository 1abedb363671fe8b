/*
 * Draws a row of node drawables joined by lines, each with a title beneath, and tracks a current
 * node from 0 to nodes-1. onMeasure sets the vertical geometry and onLayout the gap between nodes.
 * onDraw and the touch hit-test share the nodeBound rectangle, moving only its left and right
 * through calulateRect. Nodes up to curNode, and the lines into them, draw as selected. A tap,
 * when enabled, changes curNode and reports node and progress to the listener.
 */
package com.fenmeria.widgetlibrary;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 *一个带节点节点进度表, get/setNode代表节点
 * 0~（nodeSize-1)
 */
public class NodeProgress extends View {
    private static final String TAG = NodeProgress.class.getName();

    // 默认节点大小
    private static final int DEFAULT_NODE_SIZE = 3;

    // 默认结点半径
    private static final int DEFAULT_NODE_RADIUS = 25;

    // 默认文本大小
    private static final int DEFAULT_TEXT_SIZE = 30;

    private static final int DEFAULT_LINE_HEIGHT = 2;

    public interface NodeChangedListener {
        void onNodeChanged(View view, int node, int progress);
    }

    // 节点数
    private int nodes = DEFAULT_NODE_SIZE;
    private int nodeRadius = DEFAULT_NODE_RADIUS;

    // 节点宽度
    private int nodeLength;
    // 节点间的GAP
    private int nodeOffset;

    private Rect nodeBound = new Rect();

    private Drawable nodeDrawable;

    private int beforeLineColor;
    private int afterLineColor;

    private Paint mPaint = new Paint();
    private Paint txtPaint = new Paint();

    private NodeChangedListener mListener;

    private int curNode = 0;

    private int selectTextColor, unSelectTextColor;
    private String[] nodeTxts;

    private int textHeight;

    // 连接线的起始Y
    private int lineStartY;

    private boolean isClick;


    public NodeProgress(Context context) {
        this(context, null);
    }

    /**
     * Attributes are read only when attrs is non-null, and the dimension defaults are raw pixels.
     */
    public NodeProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.NodeProgress);
            nodes = ta.getInt(R.styleable.NodeProgress_nodeSize, DEFAULT_NODE_SIZE);
            beforeLineColor = ta.getColor(R.styleable.NodeProgress_beforeLineColor, Color.GREEN);
            afterLineColor = ta.getColor(R.styleable.NodeProgress_afterLineColor, Color.GRAY);

            nodeDrawable = ta.getDrawable(R.styleable.NodeProgress_nodeBitmap);
            unSelectTextColor = ta.getColor(R.styleable.NodeProgress_unSelectTextColor, Color.GRAY);
            selectTextColor = ta.getColor(R.styleable.NodeProgress_selectTextColor, Color.GREEN);

            isClick = ta.getBoolean(R.styleable.NodeProgress_clickable, false);
            nodeRadius = ta.getDimensionPixelSize(R.styleable.NodeProgress_nodeRadius, DEFAULT_NODE_RADIUS);

            mPaint.setStrokeWidth(ta.getDimensionPixelSize(R.styleable.NodeProgress_lineHeight, DEFAULT_LINE_HEIGHT));
            txtPaint.setTextSize(ta.getDimensionPixelSize(R.styleable.NodeProgress_textSize, DEFAULT_TEXT_SIZE));
            // 标题文字资源
            int titleRes = ta.getResourceId(R.styleable.NodeProgress_titleArray, -1);
            if (titleRes != -1)
                nodeTxts = context.getResources().getStringArray(titleRes);
            ta.recycle();
        }
        // Without titles, or with fewer titles than nodes, empty titles keep onDraw's nodeTxts[i]
        // lookup valid for every node.
        if (nodeTxts == null || nodeTxts.length < nodes) {
            nodeTxts = new String[nodes];
            for (int i = 0; i < nodes; i++)
                nodeTxts[i] = "";
        }
        // 默认节点图
        if (nodeDrawable == null) {
            nodeDrawable = new ColorDrawable(Color.GREEN);
        }
    }

    /**
     * 设置标题文字
     */
    public void setNodeText(String[] list) {
        // Arrays of any other length are ignored, and the previous titles are kept.
        if (list.length != nodes) {
            Log.w(TAG, "node text length no equals node size~");
            return;
        }

        nodeTxts = list;
    }

    /**
     * Overrides View.setClickable without calling super; the flag only enables the node hit-test
     * in onTouchEvent.
     */
    @Override
    public void setClickable(boolean b) {
        this.isClick = b;
    }

    /**
     * nodeLength, lineStartY and the vertical edges of nodeBound are derived from the radius only
     * in onMeasure and onLayout.
     */
    public void setNodeRadius(int size) {
        nodeRadius = size;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));
        // Height is two radii for the node, plus one text line, plus vertical padding; for
        // example, radius 25, text height 35 and no padding give 85.
        int measuredHeight = nodeRadius * 2;
        lineStartY = nodeRadius + getPaddingTop();
        nodeBound.top = getPaddingTop();
        nodeBound.bottom = nodeBound.top + measuredHeight;
        Paint.FontMetrics fm = txtPaint.getFontMetrics();
        // 屏幕文字高度
        textHeight = (int) (fm.bottom - fm.top);
        measuredHeight += textHeight;
        measuredHeight += getPaddingTop() + getPaddingBottom();
        // With AT_MOST, View's default measuring takes the spec size, so this height replaces the
        // one set above whatever the parent offered.
        int heightSpaceSize = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightSpaceSize);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        nodeLength = nodeRadius * 2;
        // The width left after all nodes is shared among the nodes-1 gaps; for example, width 500,
        // no padding and 3 nodes of radius 25 give (500 - 150) / 2 = 175.
        nodeOffset = (getWidth() - getPaddingLeft() - getPaddingRight() - (nodeLength * nodes)) / (nodes - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Node 0 is always drawn selected.
        boolean isSelect = true;
        //draw the node
        nodeBound.left = getPaddingLeft();
        nodeBound.right = 0;
        nodeDrawable.setState(new int[]{android.R.attr.state_selected});
        calulateRect(0);
        drawNode(canvas, isSelect, nodeTxts[0]);
        for (int i = 1; i < nodes; i++) {
            if (curNode >= i) {
                mPaint.setColor(beforeLineColor);
                isSelect = true;
            } else {
                mPaint.setColor(afterLineColor);
                isSelect = false;
            }
            // nodeBound still holds the previous node, so the line spans the gap from that node's
            // right edge to node i's left edge.
            canvas.drawLine(nodeBound.right, lineStartY, nodeBound.right + nodeOffset, lineStartY, mPaint);
            calulateRect(i);
            drawNode(canvas, isSelect, nodeTxts[i]);
        }
    }

    private void drawNode(Canvas canvas, boolean isSelect, String text) {
        if (isSelect) {
            nodeDrawable.setState(SELECTED_STATE_SET);
            txtPaint.setColor(selectTextColor);
        } else {
            nodeDrawable.setState(EMPTY_STATE_SET);
            txtPaint.setColor(unSelectTextColor);
        }

        nodeDrawable.setBounds(nodeBound);
        nodeDrawable.draw(canvas);

        // 居中写 文字
        int centerx = nodeBound.left + (nodeLength >> 1) - ((int) txtPaint.measureText(text) >> 1);
        canvas.drawText(text, centerx, nodeBound.bottom + textHeight, txtPaint);
    }

    private void calulateRect(int i) {
        // For example, node 2 with nodeLength 50 and nodeOffset 175 starts at 450 plus the left
        // padding.
        nodeBound.left = nodeLength * i + nodeOffset * i + getPaddingLeft();
        nodeBound.right = nodeBound.left + nodeLength;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is checked. The first node whose square contains the point becomes
        // current and the event is consumed; touches outside every node go to View.
        if (isClick && event.getAction() == MotionEvent.ACTION_DOWN) {
            for (int i = 0; i < nodes; i++) {
                // onDraw recomputes every bound before drawing, so moving the shared nodeBound
                // here does not affect rendering.
                calulateRect(i);
                if (nodeBound.contains((int) event.getX(), (int) event.getY())) {
                    curNode = i;
                    postInvalidate();
                    if (mListener != null)
                        mListener.onNodeChanged(this, curNode, getProgress());
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 设置节点变化监听
     */
    public void setNodeChanged(NodeChangedListener l) {
        this.mListener = l;
    }

    public int getProgress() {
        // Dividing first keeps integer steps; with 3 nodes each step is 50, so node 2 gives 100.
        return (100 / (nodes - 1) * curNode);
    }

    public int getNode() {
        return curNode;
    }

    public void setNode(int node) {
        // Out-of-range values are ignored, and unlike a tap, this does not call the listener.
        if (node < 0 || node >= nodes)
            return;

        curNode = node;
        postInvalidate();
    }
}
