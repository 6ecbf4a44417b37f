// Stand-in for AChartEngine's ChartFactory (no registry serves the library): only the pie chart
// that SalesStatus asks for, drawn as one slice per category in its series renderer's colour.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

public class ChartFactory
{
    /**
     * Unlike AChartEngine, which throws IllegalArgumentException unless each item has a series
     * renderer, this stub checks nothing and draws no labels, legend or title.
     */
    public static View getPieChartView(Context context, CategorySeries series, DefaultRenderer renderer)
    {
        return new PieChartView(context, series, renderer);
    }

    private static class PieChartView extends View
    {
        private final CategorySeries series;
        private final DefaultRenderer renderer;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        PieChartView(Context context, CategorySeries series, DefaultRenderer renderer)
        {
            super(context);
            this.series = series;
            this.renderer = renderer;
            setMinimumHeight((int) (200 * context.getResources().getDisplayMetrics().density));
        }

        @Override
        protected void onDraw(Canvas canvas)
        {
            double total = 0;
            for (int i = 0; i < series.getItemCount(); i++)
                total += series.getValue(i);
            if (total <= 0)
                return;
            float size = Math.min(getWidth(), getHeight());
            RectF oval = new RectF((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
            float start = 0;
            for (int i = 0; i < series.getItemCount(); i++)
            {
                float sweep = (float) (360 * series.getValue(i) / total);
                paint.setColor(renderer.getSeriesRendererAt(i).getColor());
                canvas.drawArc(oval, start, sweep, true, paint);
                start += sweep;
            }
        }
    }
}
