/*
 * Renders each row of a list of string maps as a table row with up to seven text cells, reading
 * keys "Column0" to "Column6". Position 0 is styled as a bold white-on-gray header, and the last
 * position gets the same styling when intFooter is 1, while every other row is black on light
 * gray. Cell alignment comes from strFields, where entry [i][1] names the type of column i. The
 * number of cells filled is taken from the first row's map size, so every row and strFields must
 * cover at least that many columns.
 */
package com.callevo.cssmobile9;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class ListViewAdapter1 extends BaseAdapter
{
    private static SystemProcedure spSystemProcedure;
    private Activity activity = null;
    /**
     * tvTextView is the cell currently being filled; the numbered fields hold the seven cells
     * found in the row being built.
     */
    private TextView tvTextView, tvTextView0, tvTextView1, tvTextView2, tvTextView3, tvTextView4, tvTextView5, tvTextView6;
    private ArrayList<HashMap<String, String>> alArrayList;
    /**
     * Indexed by column; only element [i][1] is read, as a type name compared with "decimal",
     * "int" and "boolean".
     */
    private String[][] strFields;
    /**
     * A value of 1 turns the last row into a footer styled like the header; any other value leaves
     * it as a body row.
     */
    private int intFooter;

    //Constructor
    public ListViewAdapter1(Activity activity, ArrayList<HashMap<String, String>> alArrayList, String[][] strFields, int intFooter)
    {
        spSystemProcedure = new SystemProcedure();
        this.activity = activity;
        this.alArrayList = alArrayList;
        this.strFields = strFields;
        this.intFooter = intFooter;
    }

    @Override
    public int getCount()
    {
        // Header and footer rows are ordinary entries in the list, so they are included in this
        // count.
        return alArrayList.size();
    }

    @Override
    public Object getItem(int i)
    {
        return alArrayList.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewgroup)
    {
        // A new row is inflated on every call, so styling applied to an earlier row cannot carry
        // over to this one.
        View vwView = activity.getLayoutInflater().inflate(R.layout.listview_row1, null);
        tvTextView0 = (TextView) vwView.findViewById(R.id.tvTextView0);
        tvTextView1 = (TextView) vwView.findViewById(R.id.tvTextView1);
        tvTextView2 = (TextView) vwView.findViewById(R.id.tvTextView2);
        tvTextView3 = (TextView) vwView.findViewById(R.id.tvTextView3);
        tvTextView4 = (TextView) vwView.findViewById(R.id.tvTextView4);
        tvTextView5 = (TextView) vwView.findViewById(R.id.tvTextView5);
        tvTextView6 = (TextView) vwView.findViewById(R.id.tvTextView6);
        HashMap<String, String> hmHashMap = alArrayList.get(position);

        // The bound comes from row 0's map, so a header map with five keys fills cells 0 to 4 on
        // every row.
        for (int intIndex = 0; intIndex < alArrayList.get(0).size(); intIndex++)
        {
            switch (intIndex)
            {
                case 0:
                    tvTextView = tvTextView0;
                    break;
                case 1:
                    tvTextView = tvTextView1;
                    break;
                case 2:
                    tvTextView = tvTextView2;
                    break;
                case 3:
                    tvTextView = tvTextView3;
                    break;
                case 4:
                    tvTextView = tvTextView4;
                    break;
                case 5:
                    tvTextView = tvTextView5;
                    break;
                case 6:
                    tvTextView = tvTextView6;
                    break;
            }
            // The key is built from the index, so index 3 reads "Column3".
            tvTextView.setText(hmHashMap.get("Column" + Integer.toString(intIndex)));
            tvTextView.setVisibility(View.VISIBLE);

            // The whole row is also painted gray so that the gaps between header cells match the
            // cells.
            if(position==0)
            {
                tvTextView.setTextColor(Color.WHITE);
                tvTextView.setBackgroundColor(Color.GRAY);
                tvTextView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                vwView.setBackgroundColor(Color.GRAY);
            }
            else if(position==alArrayList.size()-1 && intFooter==1)
            {
                tvTextView.setTextColor(Color.WHITE);
                tvTextView.setBackgroundColor(Color.GRAY);
                tvTextView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                vwView.setBackgroundColor(Color.GRAY);
            }
            else
            {
                tvTextView.setTextColor(Color.BLACK);
                tvTextView.setBackgroundColor(Color.parseColor("#d5d5d5"));
            }

            // Size and padding apply to every cell, whatever kind of row it is in.
            tvTextView.setTextSize(10);
            tvTextView.setPadding(5, 0, 5, 0);

            // Types other than the three listed keep the layout's default gravity; "decimal" and
            // "int" both right-align.
            if (strFields[intIndex][1].equals("decimal"))
            {
                tvTextView.setGravity(Gravity.END);
            }
            else if (strFields[intIndex][1].equals("int"))
            {
                tvTextView.setGravity(Gravity.END);
            }
            else if (strFields[intIndex][1].equals("boolean"))
            {
                tvTextView.setGravity(Gravity.CENTER);
            }
        }
        return vwView;
    }
}
