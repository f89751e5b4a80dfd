/*
 * Defines the statement nodes of a Lua syntax tree as immutable records, each carrying the source
 * line it came from; a Block holds a statement list and is nested inside the compound statements.
 */
package com.welbemex.create_plc.lua.ast;

import java.util.List;

public sealed interface Stat {
    int line();

    /**
     * Block does not implement Stat, so it has no line number and cannot appear directly inside
     * another statement list.
     */
    record Block(List<Stat> statements) {}

    record LocalDecl(List<String> names, List<Expr> values, int line) implements Stat {}
    record Assign(List<Expr> targets, List<Expr> values, int line) implements Stat {}
    record CallStat(Expr.Call call, int line) implements Stat {}
    record If(List<Expr> conditions, List<Block> blocks, Block elseBlock, int line) implements Stat {}
    record While(Expr condition, Block body, int line) implements Stat {}
    record NumericFor(String varName, Expr start, Expr stop, Expr step, Block body, int line) implements Stat {}
    record GenericFor(List<String> names, Expr iterable, Block body, int line) implements Stat {}
    record Return(List<Expr> values, int line) implements Stat {}
    record Break(int line) implements Stat {}
    record FunctionDecl(String name, boolean local, Expr.FunctionBody function, int line) implements Stat {}
    record Do(Block body, int line) implements Stat {}
}
