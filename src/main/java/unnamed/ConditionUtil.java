package unnamed;

/**
 * Predicates on the function code of call (icode 8) and computed jump
 * (icode e) instructions, shared by the CPUs that decode the extension.
 */
public final class ConditionUtil {
    private ConditionUtil() {
    }

    /** 8x rA:rB V: rA gets valP, rB is the index. */
    static boolean usesLinkRegister(int ifun) {
        return (ifun & 0x7) != 0;
    }

    /** 88 rA:F: the target is register rA. */
    static boolean isRegisterTarget(int ifun) {
        return ifun == 0x8;
    }

    /** 80 Dest: no register byte. */
    static boolean isDirect(int ifun) {
        return ifun == 0x0;
    }

    /** The target is the computed address itself, not a word loaded from it. */
    static boolean isAddressTarget(int ifun) {
        return (ifun & 0x8) == 0;
    }

    /** The target is loaded from memory. */
    static boolean isLateTarget(int ifun) {
        return (ifun & 0x8) != 0 && usesLinkRegister(ifun);
    }

    static boolean hasRegisterTarget(int icode, int ifun) {
        return icode == 0x8 && isRegisterTarget(ifun);
    }

    static boolean hasPendingTarget(int icode, int ifun) {
        return icode == 0x8 && usesLinkRegister(ifun);
    }

    static boolean hasComputedTarget(int icode, int ifun) {
        return icode == 0xe && isAddressTarget(ifun);
    }

    static boolean hasAddressTarget(int icode, int ifun) {
        return icode == 0x8 && usesLinkRegister(ifun) && isAddressTarget(ifun);
    }
}
