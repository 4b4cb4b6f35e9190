// Stand-in for the RotateLoading view: two arcs spinning once started.
package com.victor.loading.rotate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RotateLoading extends View {

    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF m_rect = new RectF();
    private boolean m_started = false;
    private int m_angle = 0;

    public RotateLoading(Context context) {
        this(context, null);
    }

    public RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The colour and stroke width are fixed in this stub, while the library takes them from
        // its XML attributes in attrs.
        m_paint.setColor(Color.WHITE);
        m_paint.setStyle(Paint.Style.STROKE);
        m_paint.setStrokeCap(Paint.Cap.ROUND);
        m_paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    public void start() {
        m_started = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!m_started)
            return;
        float inset = m_paint.getStrokeWidth();
        m_rect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(m_rect, m_angle, 100, false, m_paint);
        canvas.drawArc(m_rect, m_angle + 180, 100, false, m_paint);
        m_angle = (m_angle + 10) % 360;
        postInvalidateDelayed(16);
    }
}
