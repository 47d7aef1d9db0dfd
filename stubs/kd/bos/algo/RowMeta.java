// Stand-in for the platform's RowMeta.
package kd.bos.algo;

public class RowMeta {

    final Field[] fields;

    public RowMeta(Field[] fields) {
        this.fields = fields;
    }
}
