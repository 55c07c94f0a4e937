package kd.wtc.wtp.business.cumulate.trading.model;

/** The operation that made a bill deal, stored by name. */
public enum DealOperate {
    deduct, frozen, amend, lock, unlock
}
