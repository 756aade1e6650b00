/*
 * Supplies a fixed palette of color resources to an adapter-backed widget, showing each entry as a
 * plain View whose background is that color.
 */
package org.melritra.graphic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

public class ColorAdapter extends BaseAdapter
{
	private Context context;
	
	/**
	 * Array order fixes each position's color; getCount, both getItem versions and getView all
	 * index this array, so a position outside 0..25 throws.
	 */
	private Integer[] colors =	{ 	R.color.Blue,
									R.color.Red,
									R.color.LimeGreen,
									R.color.Gold,
									R.color.DarkOrange,
									R.color.Magenta,
									R.color.Cyan,
									R.color.Black,
									R.color.White,
									R.color.Wheat,
									R.color.OrangeRed,
									R.color.DarkBlue,
									R.color.DarkRed,
									R.color.DarkSalmon,
									R.color.DarkSeaGreen,
									R.color.Yellow,
									R.color.YellowGreen,
									R.color.CadetBlue,
									R.color.DimGray,
									R.color.Olive,
									R.color.SaddleBrown,
									R.color.SlateGray,
									R.color.PaleGoldenrod,
									R.color.RosyBrown,
									R.color.Fuchsia,
									R.color.BlueViolet}; 

	public ColorAdapter(Context c)
	{
		context = c;
	}
	
	public int getCount()
	{
		return this.colors.length;
	}

	/**
	 * An extra overload, not the adapter contract: it builds a new View on every call and ignores
	 * its Context argument in favour of the stored one.
	 */
	public View getItem(int position, Context c)
	{
		View res = new View(this.context);
		res.setBackgroundResource(colors[position]);
		return res;
	}

	public Object getItem(int position)
	{
		// Returns the boxed resource id, not a resolved color value.
		return this.colors[position];
	}

	public long getItemId(int position)
	{
		// Every position reports id 0, so ids cannot tell items apart.
		return 0L;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		// Only a newly created view gets the 53x50 size and padding; a recycled convertView keeps
		// its own and only has its background replaced.
		if (convertView == null)
		{
			 v = new View(context);
        	 // set view dimensions
             v.setLayoutParams(new AbsListView.LayoutParams(53, 50));
             v.setPadding(8, 8, 8, 8);
		}	
		// set view background
		v.setBackgroundResource(colors[position]);
        
		return v;
	}
}
