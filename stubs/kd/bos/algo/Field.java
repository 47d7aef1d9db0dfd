// Stand-in for the platform's Field.
package kd.bos.algo;

public class Field {

    final String name;

    public Field(String name, DataType dataType) {
        this.name = name;
    }
}
