/*
 * Maps a battery percentage to one of three levels, each holding a framed and an unframed drawable
 * id and an inclusive upper bound. findStatusByLevel picks the level with the smallest bound not
 * below the given value: 25 matches MEDIUM (33) and GOOD (100) and returns MEDIUM; 5 gives LOW;
 * 101 or more matches none and returns null.
 */
package com.cylevel.smartwatch.guiengine;

import com.cylevel.R;
import com.cylevel.utilities.SWLog;

/**
 *  Battery status
 */
public enum BatteryStatus
{
	/**
	 * The third value is an inclusive upper bound: 0 to 10 is LOW, 11 to 33 MEDIUM, 34 to 100
	 * GOOD; negative values also give LOW.
	 */
	GOOD(R.drawable.battery_status_green, R.drawable.battery_green, 100),
	MEDIUM(R.drawable.battery_status_orange, R.drawable.battery_orange, 33),
	LOW(R.drawable.battery_status_red, R.drawable.battery_red, 10);

    private int statusImage;
    private int statusImageNoFrame;
    private int statusStart;

    private BatteryStatus(int statusImage, int statusImageNoFrame, int start)
    {
    	this.statusImage = statusImage;
    	this.statusImageNoFrame = statusImageNoFrame;
    	this.statusStart = start;
    }

    public int getStatusImage()
    {
        return statusImage;
    }
    
    public int getStatusImageNoFrame()
    {
        return statusImageNoFrame;
    }

    public int getStart()
    {
        return statusStart;
    }
    
    public static BatteryStatus findStatusByLevel(int level)
    {
    	// Stays null when the level exceeds every bound, so callers get null for values over 100.
    	BatteryStatus status = null;
        try
        {
            for (BatteryStatus s : BatteryStatus.values())
            {
                if (level <= s.getStart())
                {
                	// Keeping the smallest qualifying bound makes the result independent of
                	// declaration order.
                	if(status == null || status.getStart() > s.getStart())
                	{
                		status = s;
                	}
                }
            }
        }
        catch(Exception e)
        {
        	SWLog.e("BatteryStatus : findStatusByLevel : Exception->" + e.getMessage());
        }
        return status;
    }
}
