// Stand-in for the treasury framework's FinOrgTypeEnum: FINCOMP is a finance company.
package kd.tmc.fbp.common.enums;

public enum FinOrgTypeEnum {
    FINCOMP("1");

    private final String value;

    FinOrgTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
