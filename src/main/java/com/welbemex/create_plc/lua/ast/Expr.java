package com.welbemex.create_plc.lua.ast;

import java.util.List;

/** Lua expression nodes. */
public sealed interface Expr permits
        Expr.Nil, Expr.True, Expr.False, Expr.Number, Expr.Str,
        Expr.Variable, Expr.Index, Expr.Unary, Expr.Binary,
        Expr.And, Expr.Or, Expr.Call, Expr.TableConstructor,
        Expr.FunctionBody {

    int line();

    record Nil(int line) implements Expr {}
    record True(int line) implements Expr {}
    record False(int line) implements Expr {}
    record Number(double value, int line) implements Expr {}
    record Str(String value, int line) implements Expr {}

    /** A bare name. */
    record Variable(String name, int line) implements Expr {}

    /** Index expression: target[key]. */
    record Index(Expr target, Expr key, int line) implements Expr {}

    /** A unary operator applied to an operand. */
    record Unary(String op, Expr operand, int line) implements Expr {}

    /** A binary operator applied to two operands. */
    record Binary(String op, Expr left, Expr right, int line) implements Expr {}

    /** Short-circuit logical operators. */
    record And(Expr left, Expr right, int line) implements Expr {}
    record Or(Expr left, Expr right, int line) implements Expr {}

    /** Function call. */
    record Call(Expr callee, List<Expr> args, int line) implements Expr {}

    /** A table constructor. */
    record TableConstructor(List<Field> fields, int line) implements Expr {}

    /** An anonymous function expression: {@code function (params) body end}. */
    record FunctionBody(List<String> params, Stat.Block body, int line) implements Expr {}

    /** A single field of a table constructor. */
    record Field(Object key, Expr value) {}
}
