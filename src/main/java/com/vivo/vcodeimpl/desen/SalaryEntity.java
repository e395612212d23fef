package com.vivo.vcodeimpl.desen;

/**
 * Salary amounts following a salary word.
 */
public class SalaryEntity extends DesenEntity {
    public SalaryEntity(DesenStrategy strategy) {
        super(strategy, "(?:工资|薪资|薪水|月薪|年薪|salary)\\s*[:：=]?\\s*(\\d+(?:\\.\\d+)?)", 3);
    }
}
