// Stand-in for the platform's DataType.
package kd.bos.algo;

public enum DataType {
    LongType, BigDecimalType, BooleanType, StringType
}
