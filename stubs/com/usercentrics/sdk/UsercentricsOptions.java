package com.usercentrics.sdk;

/**
 * Stand-in for the Usercentrics SDK's options: the ruleset id the consent setup uses.
 */
public class UsercentricsOptions {
    private String ruleSetId;

    public void setRuleSetId(String ruleSetId) {
        this.ruleSetId = ruleSetId;
    }

    public String getRuleSetId() {
        return ruleSetId;
    }
}
