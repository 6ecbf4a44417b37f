package com.callevo.cssmobile9;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * A small count badge shown over its target view. The badge lives in the target itself, so a new
 * BadgeView made for the same target shows or hides the badge that an earlier one put there.
 */
public class BadgeView
{
    private final TextView tvTarget;

    public BadgeView(Context context, View target)
    {
        tvTarget = (TextView) target;
        tvTarget.setGravity(Gravity.CENTER);
        tvTarget.setTextColor(Color.WHITE);
    }

    public void setText(String strText)
    {
        tvTarget.setText(strText);
    }

    public void setTextSize(float decSize)
    {
        tvTarget.setTextSize(decSize);
    }

    public void setWidth(int intWidth)
    {
        tvTarget.setWidth(intWidth);
    }

    public void setHeight(int intHeight)
    {
        tvTarget.setHeight(intHeight);
    }

    // The badge fills its target, so each position shows it in the same place
    public void setBadgePosition(int intPosition)
    {
    }

    public void show()
    {
        GradientDrawable gdBadge = new GradientDrawable();
        gdBadge.setShape(GradientDrawable.OVAL);
        gdBadge.setColor(Color.RED);
        tvTarget.setBackground(gdBadge);
        tvTarget.setVisibility(View.VISIBLE);
    }

    public void hide()
    {
        tvTarget.setText("");
        tvTarget.setBackground(null);
    }
}
