/*
 * Draws a line chart inside a custom View from lists of LineChartItem values, plotting each item's
 * Connection field. Callers supply pixel geometry with setGeometry, and colours and flags with
 * setSkinParams. They then pass either three per-axis lists through setData or one list through
 * setSummaryData; either data setter enables drawing and picks the mode. onDraw paints the
 * background, configures the shared Paint objects and hands off to one of two private drawers.
 * Both drawers read the same geometry fields and reuse mLineChartArray as the list being plotted,
 * laying four vertical grid lines with numeric labels and then scaling values into horizontal
 * strips.
 */
package com.cylevel.smartwatch.guiengine.events;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.cylevel.utilities.SWLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Nothing is drawn until a data setter runs, and all sizes are raw pixel values from setGeometry,
 * not the View's measured size.
 */
public class ViewLineChart extends View
{

	/**
	 * Count of vertical grid lines and x labels; the plot width is split by one less than this, so
	 * lines sit at both edges and at the thirds between.
	 */
	public static final int LABEL_X_SHOW = 4;
	public static final int LABEL_Y_SHOW = 6;
	
	// Geometry 
	private int			mWidth;
	/**
	 * Height and the four gaps come only from setGeometry and stay 0 until then; the drawers
	 * subtract the gaps from mWidth and mHeight to get the plot area, and size strips as fractions
	 * of mHeight.
	 */
	private int			mHeight;
	private int 		mGapLeft;
	private int 		mGapRight;
	private int 		mGapTop;
	private int 		mGapBottom;
	
	/**
	 * Holds the Canvas of the current onDraw so the private drawers can paint on it.
	 */
	private Canvas 		mCanvas        = null;
	private Paint 		mBGPaint       = new Paint();   // Background paint
	
	private Paint 		mLinePaint      = new Paint();   // Line paint
	/**
	 * Red, green and blue colour the z, y and x series; the summary series uses blue.
	 */
	private Paint 		mLinePaintRed   = new Paint();   // Line paint
	private Paint 		mLinePaintGreen = new Paint();   // Line paint
	private Paint 		mLinePaintBlue  = new Paint();   // Line paint
	
	private Paint 		mGridPaintFull = new Paint();    // Full grid paint  
	private Paint 		mGridPaintDot  = new Paint();    // Dot grid paint
	private Paint 		mTitlePaint    = new Paint();    // Titles text paint

	//-----------------------------------------------------------------------------------------------------
	private boolean 	mFillGraph;
	private boolean 	mAverageLine;
	private boolean 	mZoomChart;
        
        private int			mBgColor;
        private int			mGridColor;
        private int			mLineColor;
        private int			mTextColor;

	/**
	 * Stays false until setData or setSummaryData runs, and onDraw paints nothing, not even the
	 * background, while it is false; isSummaryData then selects the drawer.
	 */
	private boolean     isReadyToDraw =false;
	private boolean     isSummaryData =false;
    /**
     * The list currently being plotted. The drawers repoint it at one of the lists above, so at
     * the start of a later draw its size is that of the list plotted last, and on the first draw
     * it is this empty list.
     */
    List<LineChartItem>	summaryLineChartArray =new ArrayList<LineChartItem>();    		
        List<LineChartItem> xLineChartArray =new ArrayList<LineChartItem>();    		
      	List<LineChartItem> yLineChartArray =new ArrayList<LineChartItem>();    		
      	List<LineChartItem> zLineChartArray =new ArrayList<LineChartItem>();    		
      	List<LineChartItem> mLineChartArray =new ArrayList<LineChartItem>();    

	//==============================================================================================================
	// Constructors
	//==============================================================================================================
	// Constructor
	public ViewLineChart(Context context, AttributeSet attrs)
	{	
		// Constructor used when the view is inflated from layout XML; no chart state is set here.
		super(context, attrs);
		
	}

	// Constructor
	public ViewLineChart(Context context)
	{
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{					
		// Any exception while drawing is logged and swallowed, so a failing frame leaves a partly
		// painted view rather than propagating.
		try 
		{
			super.onDraw(canvas);
			
		if(isReadyToDraw)
		{		
			mCanvas =canvas;
			
			// Filling background paint
			mBGPaint.setStyle(Style.FILL);
			// Colour fields default to 0, a fully transparent ARGB value, if setSkinParams was
			// never called.
			mBGPaint.setColor(mBgColor);
			
			// Fill background
			mCanvas.drawPaint(mBGPaint);
			
			
			// =======================Set Paint====================================
			// Filling line paint
			mLinePaint.setColor(mLineColor);

			mLinePaintRed.setColor(Color.RED);
			// Opaque green with a lower green channel than Color.GREEN, giving a darker line.
			mLinePaintGreen.setColor(0xff00c000);
			mLinePaintBlue.setColor(Color.BLUE);

			if(mFillGraph)
				mLinePaint.setStyle(Style.FILL_AND_STROKE);
			else 
				mLinePaint.setStyle(Style.FILL);					
				
			mLinePaint.setAntiAlias(true);	
			mLinePaint.setStrokeWidth(1.5f);
			
			// Filling dot grid paint
			mGridPaintDot.setColor(mGridColor);
			mGridPaintDot.setAntiAlias(false);
			mGridPaintDot.setStyle(Style.STROKE);		
			mGridPaintDot.setStrokeWidth(0.5f);
			// Dashes 5 pixels on and 5 off, starting 1 pixel into the pattern.
			mGridPaintDot.setPathEffect(new DashPathEffect(new float[] {5,5}, 1));
			
			// Filling full grid paint
			mGridPaintFull.setColor(mGridColor);
			mGridPaintFull.setAntiAlias(false);
			mGridPaintFull.setStyle(Style.STROKE);		
			mGridPaintFull.setStrokeWidth(1f);
			
			// filling titles paint
			mTitlePaint.setStyle(Style.FILL);
			mTitlePaint.setTextAlign(Align.LEFT);
			mTitlePaint.setColor(mTextColor);
			// Size 20 is in raw pixels, not scaled for screen density.
			mTitlePaint.setTextSize(20);			
						
			//========================Draw Graph=================================================
			if(isSummaryData)
			{
				drawGraphForSummaryData();
			}
			else
			{
				drawGraphForXYZData();
			}
		}
	}
	catch(Exception e) 
		{
			SWLog.e("ViewLineChart : onDraw : Exception->" +e.getMessage());	
		}				
	}
	
	/**
	 * Plots the three axis lists as stacked strips: x at the bottom in blue, y above it in green,
	 * and z at the top in red. The shared grid and x labels are laid first.
	 */
	private void drawGraphForXYZData() 
	{
		try 
		{
			int 		ValuesCount = 0;	    
		    int 		maxY = 0;
		    int 		minY = 0;
		    
		    float 		stepX = 0;
		    float 		IndexStep = 0;
		    float 		NewX = 0;
		    float 		NewY = 0;
		    float 		OldX = 0;
		    float 		OldY = 0;		    
		    int 		Index = 0;
			float 		pointDiffX = 0;
			float 		pixelByVal = 0;
			float 		pointOffsetX = 0;
			float 		pointOffsetY = 0;
			
			String 		StrLablel ="";
			Rect 		TextRect = new Rect();
			Path 		mPath = new Path();	
			
			float sum = 0;
		    
			//===============Fill X Axis - 4 Label with Pointer======================================
			//======================================================
			ValuesCount = mLineChartArray.size();
            
			// Draw full grid lines and text labels
			stepX = ((float)(mWidth - mGapLeft - mGapRight))/(LABEL_X_SHOW-1);
			// ValuesCount here is the size of whichever list mLineChartArray last referred to,
			// which is zero on the very first draw.
			IndexStep = ((float)(ValuesCount))/(LABEL_X_SHOW);			
			NewY = mHeight-mGapBottom;			
			
			for (int i=0; i<LABEL_X_SHOW; i++)
		    {
				Index = (int)(IndexStep*i);
				if (Index>=ValuesCount)
					Index =ValuesCount-1;					
				if (i==LABEL_X_SHOW-1)
					Index=ValuesCount-1;
				
				// With mWidth 400 and side gaps of 40, stepX is 320/3, about 106.7, putting lines
				// at 40, 146.7, 253.3 and 360.
				NewX = mGapLeft + stepX*i;
				
				// Only the left-most line is solid and serves as the y axis; all lines run from
				// mGapTop to 3 pixels below the plot bottom.
				if (i == 0)
				    mCanvas.drawLine(NewX, mGapTop, NewX, NewY+3, mGridPaintFull);
				else 
				    mCanvas.drawLine(NewX, mGapTop, NewX, NewY+3, mGridPaintDot);
		    	
				// Integer arithmetic on the x list's size: 720 values give 720/24 = 30, then 30/3
				// = 10, so labels read 0, 10, 20, 30. Fewer than 72 values make every label 0.
				StrLablel = xLineChartArray.size() / 24 / (LABEL_X_SHOW - 1) * i	+ "  ";
			    mTitlePaint.getTextBounds(StrLablel, 0, StrLablel.length(), TextRect);
			    // Shifts the text left by half its measured width so it centres on the grid line.
			    NewX -= TextRect.right/2;
			    mCanvas.drawText(StrLablel, NewX, mHeight-mGapBottom + (float)(mHeight*0.04)-20, mTitlePaint);
		    }
			
			//======================================================================================

			// Draw graph data
			
			pointOffsetY = mHeight - mGapBottom-(float)(mHeight*0.16); 
			
			//--- Graph for Axis---------------------
			Paint paints[] = new Paint [3];			
			// Index g picks both list and paint: 0 is x in blue, 1 is y in green, 2 is z in red.
			paints[0] = mLinePaintBlue;
			paints[1] = mLinePaintGreen;
			paints[2] = mLinePaintRed;
			//--------------------------------------------
			maxY =0;
			minY =0;
			for (int g =0; g< 3 ; g++)
		    {	//-------Get List----------------
				pixelByVal = 0; 
				String StrLablel2 = "";
				switch (g)
				{
					case 0:
							// After the loop the field is left on the z list, which is what the
							// next draw's label pass reads.
							mLineChartArray = xLineChartArray;
							StrLablel2 = "Ax";
							break;
					case 1:
							mLineChartArray = yLineChartArray;
							StrLablel2 = "Ay";
							break;
					case 2:
							mLineChartArray = zLineChartArray;
							StrLablel2 = "Az";
							break;
				}
				//--------------------------------
				
				
				pointDiffX = (float)( mWidth - mGapLeft - mGapRight) / ( mLineChartArray.size()-1);
				// maxY keeps the largest value of all axes drawn so far
				minY =0;
						
				ValuesCount = mLineChartArray.size();
		        
		        for (int i=0; i<ValuesCount; i++) 
		        {
		            LineChartItem ChartItem = mLineChartArray.get(i);
		           	// Because maxY carries over, the y and z strips are scaled against the largest
		           	// value of all axes so far, so a smaller later axis draws shorter. Since maxY
		           	// starts at 0, all-negative data leaves it at 0.
		           	if (maxY < ChartItem.Connection) {
						maxY = ChartItem.Connection;
		           	}
		           	
		           	sum += ChartItem.Connection;
		        }  			

				//===================================================================================
		            // Calculate min value
		            if (!mZoomChart) 
		            {
		            	minY = 0; 
		            }
		            else 
		            {
		            	// Searching from maxY makes minY the smallest value of this axis, or maxY
		            	// if none is smaller, so zoom spans the actual range; without zoom the
		            	// scale starts at 0.
		            	minY=maxY;
		    	        for (int i=0; i<ValuesCount; i++) 
		    	        {
		    	            LineChartItem ChartItem = mLineChartArray.get(i);

		    	           	if (minY > ChartItem.Connection) {
		    					minY = ChartItem.Connection;
		    	           	}
		    	        }
		            }
		
		                // Equal bounds would divide by zero, so every point is then drawn on the
		                // strip baseline.
		                if (maxY == minY)
		                    pixelByVal = 0;
		                else 
		                {
		                	// Each strip is mHeight*0.16 minus both gaps tall. With 600, 20 and 40
		                	// that is 36 pixels, so a 0 to 100 range gives 0.36 pixels per unit,
		                	// and 50 sits 18 pixels above the baseline.
		                	pixelByVal = (float)(mHeight*0.16 - mGapTop - mGapBottom)/ (maxY-minY);
		                }
		   
		            pointOffsetX=mGapLeft;                                
				    // Baselines start 16% of the height above the plot bottom and move up 32% per
				    // axis; with mHeight 600 and mGapBottom 40 they are 464, 272 and 80.
				    if (g>0)
				    	pointOffsetY -= mHeight*0.32;
		            
		            // An empty list throws here; the catch logs it, and this axis and any later
		            // ones are skipped.
		            LineChartItem ChartItem = mLineChartArray.get(0);
		            
		            
	            	OldX = pointOffsetX;
		            // The first segment starts at the first point itself, so iteration 0 draws a
		            // zero-length segment.
		            OldY =  pointOffsetY - (ChartItem.Connection - minY) * pixelByVal;
	            	//--------------------------------------------------------------------
	            	
	            	ChartItem = null;
	            	
	            	//================Draw line points====
		            for (int i = 0; i < ValuesCount; i++) {
		            	ChartItem = mLineChartArray.get(i);
	
		                NewX = pointOffsetX + i * pointDiffX;
		                // Canvas y grows downward, so larger values are subtracted from the
		                // baseline to rise.
		                NewY = pointOffsetY - (ChartItem.Connection - minY) * pixelByVal;
		                		                
		                
	                	if (!mFillGraph)
	                	{
	                		// Draw line
		                	mCanvas.drawLine(OldX, OldY, NewX, NewY, paints[g]);
	                	}
	                	else
	                	{
	                		// Fill mode draws one trapezoid per segment, down to the strip
	                		// baseline; rewind clears the path but keeps its storage.
	                		mPath.rewind();		
	                		mPath.moveTo(OldX, OldY); 
		                    mPath.lineTo(NewX, NewY); 					
		                    mPath.lineTo(NewX, pointOffsetY);
		                    mPath.lineTo(OldX, pointOffsetY);
		                    mPath.close();				
		                    mCanvas.drawPath(mPath, paints[g]);				
	                	}
		            
		                // Carry the endpoint forward so the next segment joins this one.
		                OldX = NewX;
	                	OldY = NewY;	            		
	            	}
		            
            		// Draw Title
           			mCanvas.drawText(StrLablel2, 2, pointOffsetY, mTitlePaint);	
		    }
		       
		   
			//=============Separate Graphs END============================================
			//=============================================================================								    		       
		}
	    catch(Exception e) 
		{
	    	SWLog.e("ViewLineChart : drawGraphForXYZData : Exception->" +e.getMessage());	
		}
        
	}


	/**
	 * Plots the summary list as one blue series in the second strip from the bottom, then writes
	 * value labels at the left edge, placed according to zoom.
	 */
	private void drawGraphForSummaryData() 
	{
		try 
		{
			int 		ValuesCount = 0;	    
		    int 		maxY = 0;
		    int 		minY = 0;
		    
		    int         maxValInAccelData =0;
		    int         minValInAccelData =0;
		    
		    float 		stepX = 0;
		    float 		IndexStep = 0;
		    float 		NewX = 0;
		    float 		NewY = 0;
		    float 		OldX = 0;
		    float 		OldY = 0;		    
		    int 		Index = 0;
			float 		pointDiffX = 0;
			float 		pixelByVal = 0;
			float 		pointOffsetX = 0;
			float 		pointOffsetY = 0;
			
			String 		StrLablel ="";
			Rect 		TextRect = new Rect();
			Path 		mPath = new Path();	
		    
			//===============Fill X Axis - 4 Label with Pointer======================================
			//======================================================
			maxY =0;
			
			ValuesCount = mLineChartArray.size();
			
			stepX = ((float)(mWidth - mGapLeft - mGapRight))/(LABEL_X_SHOW-1);
			// As in the axis drawer, ValuesCount reflects the list plotted last, not necessarily
			// the summary list.
			IndexStep = ((float)(ValuesCount))/(LABEL_X_SHOW);			
			NewY = mHeight-mGapBottom;			
			
			for (int i=0; i<LABEL_X_SHOW; i++)
		    {
				Index = (int)(IndexStep*i);
				if (Index>=ValuesCount)
					Index =ValuesCount-1;					
				if (i==LABEL_X_SHOW-1)
					Index=ValuesCount-1;
				
				NewX = mGapLeft + stepX*i;
				
				if (i == 0)
				    mCanvas.drawLine(NewX, mGapTop, NewX, NewY+3, mGridPaintFull);
				else 
				    mCanvas.drawLine(NewX, mGapTop, NewX, NewY+3, mGridPaintDot);
		    	

				// This shift uses TextRect from the previous iteration because the bounds are
				// measured below; on the first label the Rect is still empty, so no shift is
				// applied.
				NewX -= TextRect.right/2;
				
				// Divides by 25 instead of 24: 750 values give 750/25 = 30, then 30/3 = 10, so
				// labels read 0, 10, 20, 30.
				StrLablel = summaryLineChartArray.size() / 25 / (LABEL_X_SHOW - 1) * i + "  ";
			    mTitlePaint.getTextBounds(StrLablel, 0, StrLablel.length(), TextRect);
			    // Each label is moved 3 more pixels left per step, so the last one moves 9.
			    mCanvas.drawText(StrLablel, NewX - (i*3), mHeight-mGapBottom + (float)(mHeight*0.04)-20, mTitlePaint);
		    }
			
			//======================================================================================

			// Draw graph data
			
			pointOffsetY = mHeight - mGapBottom-(float)(mHeight*0.16); 
			
			//--- Graph for Axis---------------------
			Paint paints[] = new Paint [3];			
			paints[0] = mLinePaintBlue;
			paints[1] = mLinePaintGreen;
			paints[2] = mLinePaintRed;
			//--------------------------------------------
			maxY =0;
			minY =0;
			
			// mLineChartArray stays on the summary list until a drawer reassigns it.
			mLineChartArray = summaryLineChartArray;
									pixelByVal = 0; 
	
					
					pointDiffX = (float)( mWidth - mGapLeft - mGapRight) / ( mLineChartArray.size()-1);
					maxY =0;
					minY =0;
							
					ValuesCount = mLineChartArray.size();
			        
					SWLog.i("ViewLineChart : drawGraphForSummaryData : ValuesCount->" +ValuesCount);	
			        
			        for (int i=0; i<ValuesCount; i++) 
			        {
			            LineChartItem ChartItem = mLineChartArray.get(i);
			            
			           	if (maxY < ChartItem.Connection) {
							maxY = ChartItem.Connection;
			           	}
			           	
						// The maximum starts at 0 and never drops below it, while the minimum is
						// seeded from the first item; values 20, 80, 50 end as 80 and 20.
						if(maxValInAccelData<ChartItem.Connection)
							maxValInAccelData =ChartItem.Connection;
						
						if( i==0 )													
							minValInAccelData =ChartItem.Connection;
						
						if(minValInAccelData>ChartItem.Connection)
							minValInAccelData =ChartItem.Connection;			           	
			        }  			
	
					//===================================================================================
			            // Calculate min value
			            if (!mZoomChart) 
			            {
			            	minY = 0; 
			            }
			            else 
			            {
			            	minY=maxY;
			    	        for (int i=0; i<ValuesCount; i++) 
			    	        {
			    	            LineChartItem ChartItem = mLineChartArray.get(i);
	
			    	           	if (minY > ChartItem.Connection) {
			    					minY = ChartItem.Connection;
			    	           	}
			    	        }
			            }
			
			                if (maxY == minY)
			                    pixelByVal = 0;
			                else 
			                {
		                		pixelByVal = (float)(mHeight*0.16 - mGapTop - mGapBottom)/ (maxY-minY);
			                }
			   
			            pointOffsetX=mGapLeft;                                
				    	// The offset is always applied here, so the series sits where the y strip
				    	// would be; with mHeight 600 and mGapBottom 40 its baseline is 272.
				    	pointOffsetY -= mHeight*0.32;
			            
			            // An empty list throws here, so the catch logs it before the series or
			            // value labels are drawn.
			            LineChartItem ChartItem = mLineChartArray.get(0);
			            
			            
		            	OldX = pointOffsetX;
			            OldY =  pointOffsetY - (ChartItem.Connection - minY) * pixelByVal;
		            	//--------------------------------------------------------------------
		            	
		            	ChartItem = null;
		            	
		            	//================Draw line points====
		            	float minYPointOnCanvas =0;
		            	// Tracks the smallest and largest canvas y of the plotted points, both
		            	// seeded from the first point; the smallest is the highest point on
		            	// screen, where the largest value lands.
		            	float maxYPointOnCanvas =0;
		            	
			            for (int i = 0; i < ValuesCount; i++) {
			            	ChartItem = mLineChartArray.get(i);
		
			                NewX = pointOffsetX + i * pointDiffX;
			                NewY = pointOffsetY - (ChartItem.Connection - minY) * pixelByVal;
			                		                
			                
		                	if (!mFillGraph)
		                	{
		                		// Draw line
			                	mCanvas.drawLine(OldX, OldY, NewX, NewY, paints[0]);
		                	}
		                	else
		                	{
		                		mPath.rewind();		
		                		mPath.moveTo(OldX, OldY); 
			                    mPath.lineTo(NewX, NewY); 					
			                    mPath.lineTo(NewX, pointOffsetY);
			                    mPath.lineTo(OldX, pointOffsetY);
			                    mPath.close();				
			                    mCanvas.drawPath(mPath, paints[0]);				
		                	}
			            
			                OldX = NewX;
		                	OldY = NewY;	            		
		                	
		                	
				         	if(i==0)
				         	{
				         		minYPointOnCanvas = NewY;
				         		maxYPointOnCanvas = NewY;
		                	}
				         	
		                	if(minYPointOnCanvas>NewY)
		                		minYPointOnCanvas =NewY;
		                	
		                	if(maxYPointOnCanvas<NewY)
		                		maxYPointOnCanvas =NewY;
		                	
		            	}
			            
		            	
		       // With zoom, minY is the data minimum, so the lowest value falls on the baseline.
		       // The labels show the max at the top point, the integer midpoint halfway down, and
		       // the min at the baseline, since two half gaps reach pointOffsetY. With 80 and 20
		       // they read 80, 50 and 20.
		       if(mZoomChart)
		       {		            	
	        		//1-------------------------------------------------------------------
	        		float halfDifferenceBtwTopAndAvg = (pointOffsetY - minYPointOnCanvas)/2;
	                
	        		mCanvas.drawText(""+(maxValInAccelData), 2, minYPointOnCanvas, mTitlePaint);
	        		mCanvas.drawText(""+((maxValInAccelData+minValInAccelData)/2), 2, minYPointOnCanvas+halfDifferenceBtwTopAndAvg, mTitlePaint);
            		mCanvas.drawText(""+(minValInAccelData), 2, minYPointOnCanvas+halfDifferenceBtwTopAndAvg+halfDifferenceBtwTopAndAvg, mTitlePaint);
                    //------------------------------------------------------------------
		        }			 
		        else
		        {
        			//-------------------------------------------------------------------
        			mCanvas.drawText(""+maxValInAccelData, 2, minYPointOnCanvas, mTitlePaint);
        			// Without zoom, values are measured from 0, so a 0 label marks the baseline
        			// and the minimum is written at the lowest drawn point.
        			mCanvas.drawText(""+0, 2, pointOffsetY, mTitlePaint);
            		mCanvas.drawText(""+minValInAccelData, 2, maxYPointOnCanvas, mTitlePaint);
        			//------------------------------------------------------------------
		        	
		    		SWLog.i("ViewLineChart : drawGraphForSummaryData : minValInAccelData->" +minValInAccelData 
							+", maxValInAccelData->"+maxValInAccelData
							+", maxY->"+maxY);
		    		
		        }
	     
	     		       
		   
			//=============Separate Graphs END============================================
			//=============================================================================								    		       
		}
	    catch(Exception e) 
		{
	    	SWLog.e("ViewLineChart : drawGraphForSummaryData : Exception->" +e.getMessage());	
		}
        
	}
	
	
	/**
	 * Stores raw pixel sizes that both drawers read on the next onDraw; nothing here requests a
	 * redraw.
	 */
	public void setGeometry(int width, int height, int gapLeft, int gapRight, int gapTop, int gapBottom) 
	{
		try 
		{
			mWidth      = (width);
			mHeight     = (height);
			mGapLeft    = (gapLeft);
			mGapRight   = (gapRight);
			mGapTop     = (gapTop);
			mGapBottom  = (gapBottom);
		}	
	    catch(Exception e) 
		{
	    	SWLog.e("ViewLineChart : setGeometry : Exception->" +e.getMessage());	
		}
	}

	/**
	 * Colours are ARGB ints applied to the paints on every onDraw. fillGraph chooses plain
	 * segments or filled trapezoids, and zoomChart chooses whether the vertical scale starts at 0
	 * or at the data minimum.
	 */
	public void setSkinParams(int backgroundColor, int gridColor, int lineColor, int textColor, boolean fillGraph, boolean averageLine, boolean zoomChart) 
	{
		try
		{
			mBgColor      = backgroundColor;		
			mGridColor    = gridColor;		
			mLineColor    = lineColor;
			mTextColor    = textColor;
			
			mFillGraph    = fillGraph;
			mAverageLine  = averageLine;
			mZoomChart    = zoomChart;	
		}
	   catch(Exception e) 
		{
	    	SWLog.e("ViewLineChart : setSkinParams : Exception->" +e.getMessage());	
		}
	}

	/**
	 * Keeps references to the caller's lists rather than copies, so later changes to those lists
	 * show on the next draw.
	 */
	public void setData(List<LineChartItem> x_ChartArray, List<LineChartItem> y_ChartArray, List<LineChartItem> z_ChartArray) 
	{ 
	    try 
		{
	    	xLineChartArray =x_ChartArray;
	    	yLineChartArray =y_ChartArray;
	    	zLineChartArray =z_ChartArray;
	    	
	    	// Sizes are concatenated with no separator, so three lists of 720 log as 720720720. A
	    	// null list throws here after the fields are assigned, leaving the flags unchanged.
	    	SWLog.i("ViewLineChart : setData : Graph data set " +xLineChartArray.size() +yLineChartArray.size() +zLineChartArray.size());		
			
	    	// Clearing isSummaryData makes onDraw use the three-axis drawer.
	    	isSummaryData =false;
	    	isReadyToDraw =true;
		}
	    catch(Exception e) 
		{
	    	SWLog.e("ViewLineChart : setData : Exception->" +e.getMessage());	
		}
    }
	
	
	/**
	 * Works like setData, but takes one list and selects the summary drawer.
	 */
	public void setSummaryData(List<LineChartItem> summaryChartArray) 
	{ 
	    try 
		{
	    	summaryLineChartArray =summaryChartArray;
	    	
	    	// A null list throws at size(), so both flags keep their previous values.
	    	SWLog.i("ViewLineChart : setSummaryData : Graph data set " +summaryLineChartArray.size());		
			
	    	isSummaryData =true;
	    	isReadyToDraw =true;
		}
	    catch(Exception e) 
		{
	    	SWLog.e("ViewLineChart : setSummaryData : Exception->" +e.getMessage());	
		}
    }
	
}
