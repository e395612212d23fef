package com.vivo.vcodeimpl.desen;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One kind of sensitive data: finds it by pattern in the unmarked parts of a text and marks each
 * find with the strategy's replacement. Where the pattern has a group, only group 1 is marked.
 * Entities of higher priority run first.
 */
public abstract class DesenEntity {
    private final DesenStrategy strategy;
    private final Pattern pattern;
    private final int priority;

    protected DesenEntity(DesenStrategy strategy, String regex, int priority) {
        this.strategy = strategy;
        this.pattern = Pattern.compile(regex);
        this.priority = priority;
    }

    public void apply(DesenText text) {
        List<DesenText.TextSegment> segments = new ArrayList<>(text.getSegments());
        for (DesenText.TextSegment segment : segments) {
            Matcher m = pattern.matcher(segment.text);
            while (m.find()) {
                int g = m.groupCount() > 0 ? 1 : 0;
                text.addMark(segment.offset + m.start(g), segment.offset + m.end(g), strategy.desen(m.group(g)));
            }
        }
    }

    public int getPriority() {
        return priority;
    }
}
