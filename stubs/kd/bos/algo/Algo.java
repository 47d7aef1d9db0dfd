// Stand-in for the platform's Algo.
package kd.bos.algo;

import kd.bos.entity.MainEntityType;

public class Algo {

    private final String algoKey;

    private Algo(String algoKey) {
        this.algoKey = algoKey;
    }

    public static Algo create(String algoKey) {
        return new Algo(algoKey);
    }

    public DataSetBuilder createDataSetBuilder(RowMeta rowMeta) {
        return new DataSetBuilder(new MainEntityType(algoKey), rowMeta);
    }
}
