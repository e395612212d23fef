package com.vivo.vcodeimpl.desen;

/**
 * Personal names following a name label.
 */
public class NameEntity extends DesenEntity {
    public NameEntity(DesenStrategy strategy) {
        super(strategy, "(?:姓名|名字|name)\\s*[:：=]\\s*([^\\s,，;；]+)", 1);
    }
}
