/*
 * Lazily created singleton that turns step counts into calories and distance, reading height and
 * weight from ProfilePreference on each call. It also rounds a duration in minutes to the nearest
 * entry of a fixed goal table. It holds only the application context, so one instance serves every
 * caller.
 */
package com.cyrero.movebond.util;

import android.content.Context;
import android.util.Log;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.preference.ProfilePreference;

public class GoalsCalcUtil {
	private static final String TAG = TimeUtil.class.getSimpleName();
	private static GoalsCalcUtil sInstance = null;

	/**
	 * Coefficients of the quadratic in height used by getCaloriesFromSteps.
	 */
	public static final double K1 = -0.000884574312972331500000;
	public static final double K2 = 0.702356179217204400000000;
	public static final double K3 = 0.200237066145505000000000;
	public static final double KCadence = 2;
	public static final double KStepsLength = 0.0042;

	

	private Context mContext = null;

	public GoalsCalcUtil(Context context) {
		super();
		// 这样处理可以最大限度地避免内存泄漏
		this.mContext = AndroidApplication.getInstance()
				.getApplicationContext();

	}

	/**
	 * Synchronized so concurrent first calls build a single instance; later calls return it
	 * whatever context they pass.
	 */
	public static synchronized GoalsCalcUtil getInstance(Context context) {

		if (sInstance == null) {
			sInstance = new GoalsCalcUtil(context);
		}
		return sInstance;
	}

	
	public double getCaloriesFromSteps(double steps){		
		  
		Log.i(TAG, "getCaloriesFromSteps steps = " + steps) ;
		
		double height = ProfilePreference.getInstance(mContext).getHeight();		
		double weight = ProfilePreference.getInstance(mContext).getWeight();
		
		// With height 170 and weight 60 the quadratic is about -25.56 + 119.40 + 0.20 = 94.04, and
		// 10000 steps give 94.04 * 60 * 10000 / 180000 ≈ 313.5.
		double calories = (K1*height*height+K2*height+K3)*weight*steps/180000.0;
		
		Log.i(TAG, "height = " +height + " weight = " +weight +" calories = " +calories) ;
		
		return calories;
	}
	
	public double getDistanceFromSteps(double steps){
		
		Log.i(TAG, "getDistanceFromSteps steps = " + steps) ;
		
		double height = ProfilePreference.getInstance(mContext).getHeight();
		 
		// Linear in steps and height: 10000 steps at height 170 give 10000 * 170 * 0.0042 = 7140.
		double distance = steps * height *KStepsLength;	
						
		Log.i(TAG, "height = " + height +" distance = " +distance) ;		
		
		return distance;
	}
	
	
	final static int [] mStepsValueArray = { 4000, 6000, 8000, 10000, 12000, 14000, 16000, 18000, 20000, 22000, 24000 };
	final static int [] mDurationValueArray = { 30, 45, 60, 75, 90, 105, 120, 135, 150, 165, 180 };     // 分钟
	final static int [] mDistanceImperialValueArray = { 3218, 4828, 6437, 8046, 9656, 11265, 12874, 14484, 16093 };  // 米
	final static int [] mDistanceMetricValueArray = { 3000, 4000, 5000, 6000, 7000, 8000, 9000, 10000, 11000, 12000, 13000, 14000, 15000, 16000 }; // 米
	final static int [] mCaloriesValueArray = { 100, 150, 200, 250, 300, 350, 400, 450, 500, 550, 600 };
	

	/**
	 * Values up to 30 give 30 and values between two entries go to the nearer one: 50 gives 45,
	 * and 53 gives 60.
	 */
	public  int getRoundDurationGoal(int originalDuration){				
		
		Log.i("GoalsCalcUtil", "  getRoundDurationGoal  originalDuration = "+originalDuration) ;
		
		
		int roundedIndex = 0;

		for (int i=0; i<mDurationValueArray.length; i++){
			if (i==0 && originalDuration <= mDurationValueArray[i]){
				roundedIndex = 0;
				break;
			}else if(i == mDurationValueArray.length-1){
				roundedIndex = i;
				break;
			}else if (originalDuration > mDurationValueArray[i] && originalDuration <= mDurationValueArray[i+1]){		

				// round to the nearer value, ties go up
				if (mDurationValueArray[i+1] - originalDuration <= originalDuration - mDurationValueArray[i]){
					roundedIndex = i+1; 
				}else {
					roundedIndex = i;								
				}
				
				break;
			}
		}
		
		return mDurationValueArray[roundedIndex];
	}
	


}
