package com.alibaba.triver.open.prefetch.expr;

public interface ExprParserFactory {
    /**
     * Lets setFactory change how create builds parsers.
     */
    ExprParser create(ExprParserParams params);
}
