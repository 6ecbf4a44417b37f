// Stand-in for AChartEngine's DefaultRenderer: holds the series renderers; the title, label,
// legend and pan setters have no effect on the stand-in pie.
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer
{
    private final List<SimpleSeriesRenderer> renderers = new ArrayList<>();

    public void addSeriesRenderer(SimpleSeriesRenderer renderer)
    {
        renderers.add(renderer);
    }

    public SimpleSeriesRenderer getSeriesRendererAt(int index)
    {
        return renderers.get(index);
    }

    public void setChartTitleTextSize(float size)
    {
    }

    public void setLabelsColor(int color)
    {
    }

    public void setLabelsTextSize(float size)
    {
    }

    public void setLegendTextSize(float size)
    {
    }

    public void setShowLegend(boolean showLegend)
    {
    }

    public void setPanEnabled(boolean enabled)
    {
    }
}
