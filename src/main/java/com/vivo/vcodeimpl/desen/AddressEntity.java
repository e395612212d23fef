package com.vivo.vcodeimpl.desen;

/**
 * Addresses, up to their last place word.
 */
public class AddressEntity extends DesenEntity {
    public AddressEntity(DesenStrategy strategy) {
        super(strategy, "[\\u4e00-\\u9fa5\\d]+(?:省|市|区|县|镇|乡|村|路|街|道|巷|弄|号|室)", 2);
    }
}
