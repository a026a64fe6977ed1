/*
 * Estimates walking distance and calories from a step count, using the current profile's height,
 * weight, unit settings and gender, all read again on every call.
 */
package com.cyrero.movebond.bleTask.sport;

import android.content.Context;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.preference.ProfilePreference;
import com.cyrero.movebond.viewEntity.Gender;
import com.cyrero.movebond.viewEntity.Unit;

public class SportArithmetic {

    /**
     * Fetched once when the class is first loaded, so the application instance must already exist
     * at that point.
     */
    private static Context mContext = AndroidApplication.getInstance().getApplicationContext();

    private static final double[] sDisLcVar = {0.00147341893621808, 0.00132224800798786, -0.00340789480779723, 0.0228897984315109, -0.0292440353414697};


    /**
     * Step length is height in centimetres times 0.415 (0.413 for female) times 1.1, and dividing
     * by 100 gives metres. For example, 1000 steps at 170 cm for a male gives 1000 × 170 × 0.415 ×
     * 1.1 / 100 = 776.05.
     */
    public static float getDistance(int step, int sport_type) {

        int unit = ProfilePreference.getInstance(mContext).getUnitValue();
        float height;
        if (unit == Unit.british.getValue()) {
            //inch 2 cm
            height = ProfilePreference.getInstance(mContext).getHeight() * 2.54f;
        } else {
            height = ProfilePreference.getInstance(mContext).getHeight();
        }

        float heightK = 0.415f;
        String gender = AccountModel.getInstance().getCurrentAccount().getGender();
        if (Gender.female.name().equals(gender)) {
            heightK = 0.413f;
        }

        return step * height * heightK * 1.1f / 100;
    }


    /**
     * Weight in kilograms is scaled by a band factor: 1 below 60, 0.9 from 60 to 90 inclusive, and
     * 0.7 above 90. The figure per 1000 steps is 10.73 × factor × weight / 10. For example, 70 kg
     * and 5000 steps give 67.599 × 5 ≈ 338.
     */
    public static float getCalroies(int step, int sport_type) {
        float weight;
        if (ProfilePreference.getInstance(mContext).getUnit_weight() == Unit.kg.getValue()){
            weight = ProfilePreference.getInstance(mContext).getWeight();
        }else {
            weight = ProfilePreference.getInstance(mContext).getWeight()*0.4532f;
        }

        float uselessF = 0;
        if (weight < 60) {
            uselessF = 1;
        } else if (weight >= 60 && weight <= 90) {
            uselessF = 0.9f;
        } else if (weight > 90) {
            uselessF = 0.7f;
        }
        float calories = 10.73f * uselessF* weight/10;
        return calories * step/1000;
    }

}
