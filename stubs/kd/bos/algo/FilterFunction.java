// Stand-in for the platform's FilterFunction.
package kd.bos.algo;

public interface FilterFunction {

    boolean test(Row row);
}
