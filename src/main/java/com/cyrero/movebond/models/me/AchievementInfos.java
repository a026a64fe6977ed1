/*
 * Maps each achievement kind to a numeric index, a string code and the Android resource IDs used
 * to show it. The resources are large and small medal drawables in done and grey forms, the medal
 * name, and four share texts per kind (before or after sharing, each with a plain key and a no_get
 * key). Every lookup except getIndex is an instance method on the nested enum that switches over
 * the constants. Each starts from a default of 0, or "" for the string code, and returns that
 * default for constants without a case. Nothing is cached or shared between calls, so the methods
 * can be called in any order.
 */
package com.cyrero.movebond.models.me;

import com.cyrero.movebond.R;

/**
 * Has no fields or methods of its own; it only scopes the enum, so callers refer to
 * AchievementInfos.ACHIEVE_TYPE.
 */
public class AchievementInfos {

	/**
	 * Each constant stores the int passed to its constructor. ACH_NONE is 0 and the others run
	 * from 31 to 49 without gaps, in declaration order. A new constant needs a case in every
	 * lookup method below, or those methods return 0 or "" for it.
	 */
	public static enum ACHIEVE_TYPE {
		/**
		 * Has no case in any switch, so every resource lookup returns 0 and getString returns ""
		 * for it.
		 */
		ACH_NONE(0), 
		NEW_COMER(31), 
		WORKOUT_OVER_15(32),
		SEVEN_WORKOUT_WEEK(33),
		SOCIAL_IDOL(34),		
		WORKOUT_OVER_45(35), 
		WORKOUT_OVER_90(36),
		PERFECT_DAY(37),
		PERFECT_WEEK(38),		
		PERFECT_MONTH(39), 
		NEW_MOVE_GOAL(40), 
		NEW_MOVE_RECORD(41),
		LONGEST_MOVE_STREAK(42),		
		BIG_MOVE_200(43), 
		BIG_MOVE_300(44),
		BIG_MOVE_400(45),
		
		MOVE_GOAL_100(46),		
		MOVE_GOAL_365(47),
		MOVE_GOAL_500(48), 		
		/**
		 * Like ACH_NONE, it has no case in any switch: its resource lookups return 0 and getString
		 * returns "", so only getIndex (49) gives a usable value.
		 */
		OTHERS_FALL_IN_LOVE(49);
		
		
		
		/**
		 * Set once in the constructor and not reassigned anywhere in this code; getIndex is its
		 * only reader.
		 */
		private int index;

		ACHIEVE_TYPE(int mIndex) {
			index = mIndex;
		}

		/**
		 * Returns the declared number, for example 35 for WORKOUT_OVER_45, which is not the code
		 * getString gives for the same constant.
		 */
		public int getIndex() {
			return index;
		}

		/**
		 * Returns a code from its own sequence, "31" to "47", numbered in the order the cases are
		 * written rather than by index. NEW_COMER and WORKOUT_OVER_15 match their indexes (31,
		 * 32), but WORKOUT_OVER_45 yields "33" against index 35, and SOCIAL_IDOL yields "43"
		 * against 34. SEVEN_WORKOUT_WEEK, ACH_NONE and OTHERS_FALL_IN_LOVE have no case and yield
		 * "", so getIndex and getString cannot stand in for each other.
		 */
		public String getString() {
			// Kept when no case matches, so callers get an empty string rather than null.
			String str = "";
			switch (this) {
			case NEW_COMER:
				str = "31";
				break;
			case WORKOUT_OVER_15:
				str = "32";
				break;
			case WORKOUT_OVER_45:
				str = "33";
				break;
			case WORKOUT_OVER_90:
				str = "34";
				break;
			
			case PERFECT_DAY:
				str = "35";
				break;
			case PERFECT_WEEK:
				str = "36";
				break;
			case PERFECT_MONTH:
				str = "37";
				break;
			
			case NEW_MOVE_GOAL:
				str = "38";
				break;
			case NEW_MOVE_RECORD:
				str = "39";
				break;
			
			case BIG_MOVE_200:
				str = "40";
				break;
			case BIG_MOVE_300:
				str = "41";
				break;
			case BIG_MOVE_400:
				str = "42";
				break;
			
			case SOCIAL_IDOL:
				str = "43";
				break;
			case LONGEST_MOVE_STREAK:
				str = "44";
				break;
			
			case MOVE_GOAL_100:
				str = "45";
				break;			
			case MOVE_GOAL_365:
				str = "46";
				break;	
			case MOVE_GOAL_500:
				str = "47";
				break;		
			}
			return str;
		}
		
		/**
		 * Returns the large drawable for the done form of the medal. The switch covers 18 of the
		 * 20 constants, all but ACH_NONE and OTHERS_FALL_IN_LOVE. Those two fall through to 0,
		 * which Android never assigns as a resource ID, so a caller can test for 0 before loading.
		 */
		public int getBig_Done_ImageID() {
			int ImageID = 0;
			switch (this) {
			case NEW_COMER:
				ImageID = R.drawable.ic_new_comer_big;
				break;
			case WORKOUT_OVER_15:
				ImageID = R.drawable.ic_15min_workout_big;
				break;
			case WORKOUT_OVER_45:
				ImageID = R.drawable.ic_gym_rat_big;
				break;
			case WORKOUT_OVER_90:
				ImageID = R.drawable.ic_pushingboundaries_big;
				break;				
			case PERFECT_DAY:
				ImageID = R.drawable.ic_perfect_day_big;
				break;
			case PERFECT_WEEK:
				ImageID = R.drawable.ic_perfect_week_big;
				break;				
			case PERFECT_MONTH:
				ImageID = R.drawable.ic_perfect_month_big;
				break;
			case NEW_MOVE_GOAL:
				ImageID = R.drawable.ic_new_goal_big;
				break;					
			case NEW_MOVE_RECORD:
				ImageID = R.drawable.ic_move_record_big;
				break;
			case BIG_MOVE_200:
				ImageID = R.drawable.ic_bigmove200_big;
				break;					
			case BIG_MOVE_300:
				ImageID = R.drawable.ic_bigmove300_big;
				break;
			case BIG_MOVE_400:
				ImageID = R.drawable.ic_bigmove400_big;
				break;					
			case SOCIAL_IDOL:
				ImageID = R.drawable.ic_share_idol_big;
				break;
			case LONGEST_MOVE_STREAK:
				ImageID = R.drawable.ic_longest_move_streak_big;
				break;					
			case MOVE_GOAL_100:
				ImageID = R.drawable.ic_top_athlete_big;
				break;
			case MOVE_GOAL_365:
				ImageID = R.drawable.ic_terminator_big;
				break;					
			case MOVE_GOAL_500:
				ImageID = R.drawable.ic_perpetual_mobile_big;
				break;
				
			// Placing this case last has no effect, because a switch on an enum picks the matching
			// case whatever the order of cases.
			case SEVEN_WORKOUT_WEEK:
				ImageID = R.drawable.ic_7_workout_week_big;
				break;
			}
			return ImageID;
		}
		
		/**
		 * Grey counterpart of getBig_Done_ImageID, covering the same 18 constants. Both map from
		 * the same constant, so a screen picks the method, not the constant, to switch forms.
		 */
		public int getBig_Grey_ImageID() {
			int ImageID = 0;
			switch (this) {
			case NEW_COMER:
				ImageID = R.drawable.ic_new_comer_grey_big;
				break;
			case WORKOUT_OVER_15:
				ImageID = R.drawable.ic_15min_workout_grey_big;
				break;
			case WORKOUT_OVER_45:
				ImageID = R.drawable.ic_gym_rat_grey_big;
				break;
			case WORKOUT_OVER_90:
				ImageID = R.drawable.ic_pushingpboundaries_grey_big;
				break;				
			case PERFECT_DAY:
				ImageID = R.drawable.ic_perfect_day_grey_big;
				break;
			case PERFECT_WEEK:
				ImageID = R.drawable.ic_perfect_week_grey_big;
				break;				
			case PERFECT_MONTH:
				ImageID = R.drawable.ic_perfect_mont_grey_big;
				break;
			case NEW_MOVE_GOAL:
				ImageID = R.drawable.ic_new_goal_grey_big;
				break;					
			case NEW_MOVE_RECORD:
				ImageID = R.drawable.ic_move_record_grey_big;
				break;
			case BIG_MOVE_200:
				ImageID = R.drawable.ic_bigmove200_grey_big;
				break;					
			case BIG_MOVE_300:
				ImageID = R.drawable.ic_bigmove300_grey_big;
				break;
			case BIG_MOVE_400:
				ImageID = R.drawable.ic_bigmove400_grey_big;
				break;					
			case SOCIAL_IDOL:
				ImageID = R.drawable.ic_share_idol_grey_big;
				break;
			case LONGEST_MOVE_STREAK:
				ImageID = R.drawable.ic_longest_move_streak_grey_big;
				break;					
			case MOVE_GOAL_100:
				ImageID = R.drawable.ic_top_athlete_grey_big;
				break;
			case MOVE_GOAL_365:
				ImageID = R.drawable.ic_terminator_grey_big;
				break;					
			case MOVE_GOAL_500:
				ImageID = R.drawable.ic_perpetual_mobile_grey_big;
				break;
				
			case SEVEN_WORKOUT_WEEK:
				ImageID = R.drawable.ic_7_workout_week_grey;
				break;
			}
			return ImageID;
		}
		
		/**
		 * Small grey drawable for each of the same 18 constants; the two uncovered constants give
		 * 0.
		 */
		public int getSmallGreyImageID() {
			int ImageID = 0;
			switch (this) {
			  case NEW_COMER:
				ImageID = R.drawable.ic_newcomer_grey;
				break;
			  case WORKOUT_OVER_15:
				ImageID = R.drawable.ic_15min_workout_grey;
				break;
			  case WORKOUT_OVER_45:
				ImageID = R.drawable.ic_gym_rat_grey;
				break;
			  case WORKOUT_OVER_90:
				ImageID = R.drawable.ic_pushing_boundaries_grey;
				break;				
			  case PERFECT_DAY:
				ImageID = R.drawable.ic_perfect_day_grey;
				break;
			  case PERFECT_WEEK:
				ImageID = R.drawable.ic_perfect_week_grey;
				break;				
			  case PERFECT_MONTH:
				ImageID = R.drawable.ic_perfect_mont_grey;
				break;
			  case NEW_MOVE_GOAL:
				ImageID = R.drawable.ic_new_goal_grey;
				break;					
			  case NEW_MOVE_RECORD:
				ImageID = R.drawable.ic_move_record_grey;
				break;
			  case BIG_MOVE_200:
				ImageID = R.drawable.ic_bigmove200_grey;
				break;					
			  case BIG_MOVE_300:
				ImageID = R.drawable.ic_bigmove300_grey;
				break;
			  case BIG_MOVE_400:
				ImageID = R.drawable.ic_bigmove400_grey;
				break;					
			  case SOCIAL_IDOL:
				ImageID = R.drawable.ic_share_idol_grey;
				break;
			  case LONGEST_MOVE_STREAK:
				ImageID = R.drawable.ic_longest_move_streak_grey;
				break;					
			  case MOVE_GOAL_100:
				ImageID = R.drawable.ic_top_athlete_grey;
				break;
			  case MOVE_GOAL_365:
				ImageID = R.drawable.ic_terminator_grey;
				break;					
			  case MOVE_GOAL_500:
				ImageID = R.drawable.ic_perpetualmobile_grey;
				break;
				
			  case SEVEN_WORKOUT_WEEK:
				  ImageID = R.drawable.ic_7_workout_week_grey;
					break;				  
			}
			return ImageID;
		}
		
		
		
		/**
		 * Small done drawable. It pairs with getSmallGreyImageID the way getBig_Done_ImageID pairs
		 * with getBig_Grey_ImageID, and has the same coverage and 0 default.
		 */
		public int getSmallDoneDrawableID() {
			int ImageID = 0;
			switch (this) {
			case NEW_COMER:
				ImageID = R.drawable.ic_newcomer;
				break;
			case WORKOUT_OVER_15:
				ImageID = R.drawable.ic_15min_workout;
				break;
			case WORKOUT_OVER_45:
				ImageID = R.drawable.ic_gym_rat;
				break;
			case WORKOUT_OVER_90:
				ImageID = R.drawable.ic_pushingboundaries;
				break;				
			case PERFECT_DAY:
				ImageID = R.drawable.ic_perfect_day;
				break;
			case PERFECT_WEEK:
				ImageID = R.drawable.ic_perfect_week;
				break;				
			case PERFECT_MONTH:
				ImageID = R.drawable.ic_perfect_month;
				break;
			case NEW_MOVE_GOAL:
				ImageID = R.drawable.ic_new_goal;
				break;					
			case NEW_MOVE_RECORD:
				ImageID = R.drawable.ic_move_record;
				break;
			case BIG_MOVE_200:
				ImageID = R.drawable.ic_bigmove200;
				break;					
			case BIG_MOVE_300:
				ImageID = R.drawable.ic_bigmove300;
				break;
			case BIG_MOVE_400:
				ImageID = R.drawable.ic_bigmove400;
				break;					
			case SOCIAL_IDOL:
				ImageID = R.drawable.ic_share_idol;
				break;
			case LONGEST_MOVE_STREAK:
				ImageID = R.drawable.ic_longest_move_streak;
				break;					
			case MOVE_GOAL_100:
				ImageID = R.drawable.ic_top_athlete;
				break;
			case MOVE_GOAL_365:
				ImageID = R.drawable.ic_terminator;
				break;					
			case MOVE_GOAL_500:
				ImageID = R.drawable.ic_perpetualmobile;
				break;
						
			case SEVEN_WORKOUT_WEEK:
				  ImageID = R.drawable.ic_7_workout_week;
					break;				  				
			}
			return ImageID;
		}
		
		/**
		 * Returns a string resource ID for the medal's title, not the text itself, so the caller
		 * must resolve it through a Context or Resources. It returns 0 for ACH_NONE and
		 * OTHERS_FALL_IN_LOVE, and that 0 must not be passed to a string lookup.
		 */
		public int getMedalNameID() {
			int ID = 0;
			switch (this) {
			case NEW_COMER:
				ID = R.string.new_comer;
				break;
			case WORKOUT_OVER_15:
				ID = R.string.First_workout_over_15_minutes;
				break;
			case WORKOUT_OVER_45:
				ID = R.string.ahieve_workout_45min_name;
				break;
			case WORKOUT_OVER_90:
				ID = R.string.ahieve_workout_90min_name;
				break;				
			case PERFECT_DAY:
				ID = R.string.ahieve_day1_name;
				break;
			case PERFECT_WEEK:
				ID = R.string.ahieve_day7_name;
				break;				
			case PERFECT_MONTH:
				ID = R.string.perfect_month;
				break;
			case NEW_MOVE_GOAL:
				ID = R.string.new_goal;
				break;					
			case NEW_MOVE_RECORD:
				ID = R.string.new_record;
				break;
			case BIG_MOVE_200:
				ID = R.string.double_move;
				break;					
			case BIG_MOVE_300:
				ID = R.string.triple_move;
				break;
			case BIG_MOVE_400:
				ID = R.string.quadruple_move;
				break;					
			case SOCIAL_IDOL:
				ID = R.string.ahieve_social_share_30_times_name;
				break;
			case LONGEST_MOVE_STREAK:
				ID = R.string.longest_streak;
				break;					
			case MOVE_GOAL_100:
				ID = R.string.ahieve_day90_name;
				break;
			case MOVE_GOAL_365:
				ID = R.string.ahieve_day365_name;
				break;					
			case MOVE_GOAL_500:
				ID = R.string.ahieve_day500_name;
				break;
				
			case SEVEN_WORKOUT_WEEK:
				ID = R.string.seven_workout_week;				
				break;				
			}
			return ID;
		}
		
		/**
		 * Gives the string resource ID of the detail text shown before sharing, using the plain
		 * key. The other three share methods give the after-sharing text and the two no_get
		 * variants for the same constant.
		 */
		public int getMedal_Share_Before_DetailID() {
			int ID = 0;
			switch (this) {
			case NEW_COMER:
				ID = R.string.new_comer_discription;
				break;
			case WORKOUT_OVER_15:
				ID = R.string.first_over_15_before_share;
				break;
			case WORKOUT_OVER_45:
				ID = R.string.first_over_45_before_share;
				break;
			case WORKOUT_OVER_90:
				ID = R.string.first_over_90_before_share;
				break;				
			case PERFECT_DAY:
				ID = R.string.perfect_day_before_share;
				break;
			case PERFECT_WEEK:
				ID = R.string.perfect_week_before_share;
				break;				
			case PERFECT_MONTH:
				ID = R.string.perfect_month_before_share;
				break;
			case NEW_MOVE_GOAL:
				ID = R.string.new_goal_before_share;
				break;					
			case NEW_MOVE_RECORD:
				ID = R.string.new_record_before_share;
				break;
			case BIG_MOVE_200:
				ID = R.string.double_before_share;
				break;					
			case BIG_MOVE_300:
				ID = R.string.triple_before_share;
				break;
			case BIG_MOVE_400:
				ID = R.string.quadruple_before_share;
				break;					
			case SOCIAL_IDOL:
				ID = R.string.social_idol_before_share;
				break;
			case LONGEST_MOVE_STREAK:
				ID = R.string.logest_streak_before_share;
				break;					
			case MOVE_GOAL_100:
				ID = R.string.top_athlete_before_share;
				break;
			case MOVE_GOAL_365:
				ID = R.string.terminator_before_share;
				break;					
			case MOVE_GOAL_500:
				ID = R.string.perpetual_mobile_before_share;
				break;
				
			case SEVEN_WORKOUT_WEEK:
				ID = R.string.seven_workout_before_share;				
				break;				
			}
			return ID;
		}
		
		/**
		 * After-sharing text for the same 18 constants. Each case returns a key distinct from the
		 * before-sharing method's, so callers choose the method by share state.
		 */
		public int getMedal_Share_after_DetailID() {
			int ID = 0;
			switch (this) {
			case NEW_COMER:
				ID = R.string.new_comer_share_discription;
				break;
			case WORKOUT_OVER_15:
				ID = R.string.first_over_15_after_share;
				break;
			case WORKOUT_OVER_45:
				ID = R.string.first_over_45_after_share;
				break;
			case WORKOUT_OVER_90:
				ID = R.string.first_over_90_after_share;
				break;				
			case PERFECT_DAY:
				ID = R.string.perfect_day_after_share;
				break;
			case PERFECT_WEEK:
				ID = R.string.perfect_week_after_share;
				break;				
			case PERFECT_MONTH:
				ID = R.string.perfect_month_after_share;
				break;
			case NEW_MOVE_GOAL:
				ID = R.string.new_goal_after_share;
				break;					
			case NEW_MOVE_RECORD:
				ID = R.string.new_record_after_share;
				break;
			case BIG_MOVE_200:
				ID = R.string.double_after_share;
				break;					
			case BIG_MOVE_300:
				ID = R.string.triple_after_share;
				break;
			case BIG_MOVE_400:
				ID = R.string.quadruple_after_share;
				break;					
			case SOCIAL_IDOL:
				ID = R.string.social_idol_after_share;
				break;
			case LONGEST_MOVE_STREAK:
				ID = R.string.logest_streak_after_share;
				break;					
			case MOVE_GOAL_100:
				ID = R.string.top_athlete_after_share;
				break;
			case MOVE_GOAL_365:
				ID = R.string.terminator_after_share;
				break;					
			case MOVE_GOAL_500:
				ID = R.string.perpetual_mobile_after_share;
				break;
				
			case SEVEN_WORKOUT_WEEK:
				ID = R.string.seven_workout_after_share;				
				break;				
			}
			return ID;
		}
		
		/**
		 * Counterpart of getMedal_Share_after_DetailID using the "no_get" keys.
		 */
		public int NogetMedal_Share_after_DetailID() {
			// Uses the same default as the other lookups: 0 for ACH_NONE and OTHERS_FALL_IN_LOVE.
			// Every other constant maps to a no_get key.
			int ID = 0;
			switch (this) {
			case NEW_COMER:
				ID = R.string.new_comer_no_get_share_discription;
				break;
			case WORKOUT_OVER_15:
				ID = R.string.no_get_share_first_over_15;
				break;
			case WORKOUT_OVER_45:
				ID = R.string.no_get_first_over_45_after_share;
				break;
			case WORKOUT_OVER_90:
				ID = R.string.no_get_first_over_90_after_share;
				break;				
			case PERFECT_DAY:
				ID = R.string.no_get_share_after_perfect_day;
				break;
			case PERFECT_WEEK:
				ID = R.string.no_get_perfect_week_after_share;
				break;				
			case PERFECT_MONTH:
				ID = R.string.no_get_perfect_month_after_share;
				break;
			case NEW_MOVE_GOAL:
				ID = R.string.no_get_new_goal_after_share;
				break;					
			case NEW_MOVE_RECORD:
				ID = R.string.no_get_new_record_after_share;
				break;
			case BIG_MOVE_200:
				ID = R.string.no_get_double_after_share;
				break;					
			case BIG_MOVE_300:
				ID = R.string.no_get_triple_after_share;
				break;
			case BIG_MOVE_400:
				ID = R.string.no_get_quadruple_after_share;
				break;					
			case SOCIAL_IDOL:
				ID = R.string.no_get_social_idol_after_share;
				break;
			case LONGEST_MOVE_STREAK:
				ID = R.string.no_get_logest_streak_after_share;
				break;					
			case MOVE_GOAL_100:
				ID = R.string.no_get_top_athlete_after_share;
				break;
			case MOVE_GOAL_365:
				ID = R.string.no_get_tterminator_after_share;
				break;					
			case MOVE_GOAL_500:
				ID = R.string.no_get_perpetual_mobile_after_share;
				break;
				
			case SEVEN_WORKOUT_WEEK:
				ID = R.string.no_get_seven_workout_after_share;				
				break;				
			}
			return ID;
		}
		
		/**
		 * Before-sharing counterpart of NogetMedal_Share_after_DetailID. Together with the two
		 * getMedal_Share methods it gives four texts per constant, chosen by the pair (plain or
		 * no_get key, before or after sharing).
		 */
		public int NogetMedal_Share_before_DetailID() {
			int ID = 0;
			switch (this) {
			case NEW_COMER:
				ID = R.string.new_comer_no_get;
				break;
			case WORKOUT_OVER_15:
				ID = R.string.no_get_before_first_over_15;
				break;
			case WORKOUT_OVER_45:
				ID = R.string.no_get_first_over_45_before_share;
				break;
			case WORKOUT_OVER_90:
				ID = R.string.no_get_first_over_90_before_share;
				break;				
			case PERFECT_DAY:
				ID = R.string.no_get_share_before_perfect_day;
				break;
			case PERFECT_WEEK:
				ID = R.string.no_get_perfect_week_before_share;
				break;				
			case PERFECT_MONTH:
				ID = R.string.no_get_perfect_month_before_share;
				break;
			case NEW_MOVE_GOAL:
				ID = R.string.no_get_new_goal_before_share;
				break;					
			case NEW_MOVE_RECORD:
				ID = R.string.no_get_new_record_before_share;
				break;
			case BIG_MOVE_200:
				ID = R.string.no_get_double_before_share;
				break;					
			case BIG_MOVE_300:
				ID = R.string.no_get_triple_before_share;
				break;
			case BIG_MOVE_400:
				ID = R.string.no_get_quadruple_before_share;
				break;					
			case SOCIAL_IDOL:
				ID = R.string.no_get_social_idol_before_share;
				break;
			case LONGEST_MOVE_STREAK:
				ID = R.string.no_get_logest_streak_before_share;
				break;					
			case MOVE_GOAL_100:
				ID = R.string.no_get_top_athlete_before_share;
				break;
			case MOVE_GOAL_365:
				ID = R.string.no_get_terminator_before_share;
				break;					
			case MOVE_GOAL_500:
				ID = R.string.no_get_perpetual_mobile_before_share;
				break;
				
			case SEVEN_WORKOUT_WEEK:
				ID = R.string.no_get_seven_workout_before_share;
				break;				
			}
			return ID;
		}
	}

}
