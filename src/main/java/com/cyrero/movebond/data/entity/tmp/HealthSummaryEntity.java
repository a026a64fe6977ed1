package com.cyrero.movebond.data.entity.tmp;

/**
 * One record of the "healthsummary" list of HealthSummaryInfoEntity / HealthSummaryInfo. No
 * caller reads a member of it, so it carries no field of its own yet.
 */
public class HealthSummaryEntity {
}
