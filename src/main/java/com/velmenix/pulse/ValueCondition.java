package com.velmenix.pulse;

/**
 * Holds only the threshold and operator. No comparison is done in this class.
 */
public class ValueCondition extends AdCondition {

	public float threshold;
	public ComparisonOperator operator;

	/**
	 * Get the comparison operator of this ValueCondition.
	 * @return The comparison operator.
	 */
    public ComparisonOperator getOperator() {
        return operator;
    }

	/**
	 * The comparison operator specified for this ValueCondition.
	 */
	public enum ComparisonOperator {
		/**
		 * The condition must equal the value.
		 */
		EQUALS,
		/**
		 * The condition's value must be greater than or equal to the threshold.
		 */
		GREATER_THAN_OR_EQUALS
	}
}
