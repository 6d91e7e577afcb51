/*
 * Checks a register statement and builds its expression tree in two passes. tokenize first turns
 * the whole string into a token list that ends in an END token. Then recursive-descent methods,
 * one per precedence level, walk that list through the shared index at, looking one token ahead.
 * Each level returns the head of a chain of nodes linked by setNext, with each operator stored on
 * the node that follows it. References met while parsing are collected in refs and looked up only
 * after a successful parse, so an unknown one gives a WarnException, not an error.
 */
package parser;

import data.BitwiseAndExpr;
import data.BitwiseComplementExpr;
import data.BitwiseOp;
import data.BitwiseOrExpr;
import data.BitwiseShiftExpr;
import data.CompareExpr;
import data.CompareExprEq;
import data.CompareExprGreater;
import data.CompareExprLess;
import data.CompareExprNotEq;
import data.CompareExprNotGreater;
import data.CompareExprNotLess;
import data.ConditionExpr;
import data.ConjunctExpr;
import data.Data;
import data.EnvData;
import data.Expr;
import data.LexUnit;
import data.Multiplier;
import data.NumExpr;
import data.NumRep;
import data.NumVar;
import data.Register;
import data.RelationExpr;
import data.RelationTermExpr;
import data.Sign;
import data.TermExpr;

import error.EntryFieldException;
import error.ParseException;
import error.WarnException;

import gui.CommonResources;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses register statements into trees of the expression classes in data. A statement is an
 * if statement or a numeric expression over numbers, register references ($n, $s$n, $this,
 * $cycle, $time) and, in ModMultiSim, environment register names.
 */
public class ExprParse {

    /** The root of the last statement parsed, also after a warning. */
    private static LexUnit rootNode = null;
    /** The register being evaluated, which $this refers to. */
    private static volatile Register thisReg = null;

    /**
     * Two-character operators come before their one-character prefixes, so "<=" is not split into
     * "<" and "=". A single "=" matches nothing and is reported as an unknown character.
     */
    private static final String[] OPS = { "||", "&&", "==", "!=", "<=", ">=", "<<", ">>",
        "(", ")", "{", "}", "!", "<", ">", "|", "^", "&", "+", "-", "*", "/", "%", "~" };
    /**
     * Padded with spaces so that contains(" " + text + " ") matches whole operators only: "<"
     * matches, while "<<" and the empty END text do not.
     */
    private static final String RELOPS = " == != < > <= >= ";

    /** A token: an operator, a number, a reference, a name, or the end. */
    private static class Token {
        static final int OP = 0, NUM = 1, REF = 2, NAME = 3, END = 4;
        int kind;
        String text;
        int pos;
        /**
         * For a REF this is the register address, or a negative code: -4 for $this, -1 for $cycle,
         * -2 for $time. slave stays -1 unless the reference names a slave.
         */
        double value;
        boolean real;
        int slave = -1;

        Token(int kind, String text, int pos) {
            this.kind = kind;
            this.text = text;
            this.pos = pos;
        }

        /**
         * NAME tokens match too, which is how the keywords if and else are recognised.
         */
        boolean is(String op) {
            return (kind == OP || kind == NAME) && text.equals(op);
        }
    }

    private final List<Token> tokens = new ArrayList<Token>();
    private final boolean isEnvExpr;
    private final short slaveId;
    /** The references met, for the warnings: reference tokens and names. */
    private final List<Token> refs = new ArrayList<Token>();
    /**
     * Index of the next token; it moves back only in not(), when a bracketed condition fails.
     */
    private int at = 0;

    private ExprParse(boolean isEnvExpr, short slaveId) {
        this.isEnvExpr = isEnvExpr;
        this.slaveId = slaveId;
    }

    public static LexUnit getRootNode() {
        return rootNode;
    }

    public static Register getThisReg() {
        return thisReg;
    }

    public static void setThisReg(Register reg) {
        thisReg = reg;
    }

    /**
     * Parses a statement.
     *
     * @param expr the statement.
     * @param isEnvExpr true for an environment register's statement, which has no slave of its own.
     * @param slaveId the slave whose register the statement belongs to.
     * @return the root of the tree, also kept for getRootNode().
     * @exception ParseException if the statement is not valid.
     * @exception WarnException if the statement is valid but names a slave, register or
     *            environment register that does not exist yet; the root is kept first.
     */
    public static LexUnit isValidExpr(String expr, boolean isEnvExpr, short slaveId)
            throws ParseException, WarnException {
        // Cleared first, so after a ParseException getRootNode() returns null.
        rootNode = null;
        ExprParse p = new ExprParse(isEnvExpr, slaveId);
        p.tokenize(expr);
        // Blank input, and input holding only comments, leave just the END token.
        if (p.peek().kind == Token.END) {
            throw new ParseException("Empty statement");
        }
        LexUnit root = p.statement();
        Token left = p.peek();
        if (left.kind != Token.END) {
            // Positions are 1-based: in "1 + 2)" the ')' at index 5 is reported at position 6.
            if (left.is(")") || left.is("}")) {
                throw p.error("Unbalanced '" + left.text + "'", left);
            }
            // For example, "$1 > 2" on its own parses $1 and stops at '>', because comparisons are
            // allowed only inside an if condition.
            if (RELOPS.contains(" " + left.text + " ")) {
                throw p.error("A comparison is not a value; '" + left.text + "' needs an if", left);
            }
            throw p.error("Unexpected '" + left.text + "', input left over", left);
        }
        // Stored before the reference check, so a caller that catches WarnException can still
        // fetch the tree.
        rootNode = root;
        p.checkReferences();
        return root;
    }

    private ParseException error(String message, Token t) {
        if (t.kind == Token.END) {
            return new ParseException(message + " at the end of the statement");
        }
        return new ParseException(message + " at position " + t.pos);
    }

    //
    // Tokens
    //
    private void tokenize(String s) throws ParseException {
        int i = 0;
        int n = s.length();
        while (i < n) {
            char c = s.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (s.startsWith("//", i)) {
                while (i < n && s.charAt(i) != '\n') {
                    i++;
                }
            } else if (s.startsWith("/*", i)) {
                int end = s.indexOf("*/", i + 2);
                if (end < 0) {
                    throw new ParseException("Comment not closed at position " + (i + 1));
                }
                i = end + 2;
            } else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(s.charAt(i + 1)))) {
                i = number(s, i);
            } else if (c == '$') {
                i = reference(s, i);
            } else if (isLetter(c)) {
                // Names are letters only; a digit ends the name and starts a separate number
                // token.
                int start = i;
                while (i < n && isLetter(s.charAt(i))) {
                    i++;
                }
                tokens.add(new Token(Token.NAME, s.substring(start, i), start + 1));
            } else {
                String op = null;
                for (String o : OPS) {
                    if (s.startsWith(o, i)) {
                        op = o;
                        break;
                    }
                }
                if (op == null) {
                    throw new ParseException("Unknown character '" + c + "' at position " + (i + 1));
                }
                tokens.add(new Token(Token.OP, op, i + 1));
                i += op.length();
            }
        }
        // END is placed one past the last character; error() reports it as the end of the
        // statement, without a position.
        tokens.add(new Token(Token.END, "", n + 1));
    }

    private static boolean isLetter(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    private static int digitsEnd(String s, int i, int radix) {
        // Character.digit with the radix accepts a-f in either case for base 16, and rejects 2 and
        // above for base 2.
        while (i < s.length() && Character.digit(s.charAt(i), radix) >= 0) {
            i++;
        }
        return i;
    }

    private int number(String s, int i) throws ParseException {
        int start = i;
        Token t = new Token(Token.NUM, "", start + 1);
        int radix = 0;
        // A 0x, 0o or 0b prefix, in either case, picks the radix; e.g. "0x1F" reads "1F" in base
        // 16 and gives 31. Prefixed numbers are never real, and "0x" with no digits fails
        // parseLong and is reported as invalid.
        if (s.charAt(i) == '0' && i + 1 < s.length()) {
            char r = Character.toLowerCase(s.charAt(i + 1));
            radix = r == 'x' ? 16 : (r == 'o' ? 8 : (r == 'b' ? 2 : 0));
        }
        if (radix != 0) {
            i = digitsEnd(s, i + 2, radix);
            try {
                t.value = Long.parseLong(s.substring(start + 2, i), radix);
            } catch (NumberFormatException e) {
                throw new ParseException("Invalid number '" + s.substring(start, i) + "' at position " + t.pos);
            }
        } else {
            i = digitsEnd(s, i, 10);
            // "1." is accepted as real. An exponent is read only when digits follow the e and its
            // optional sign: "1.5e-3" gives 0.0015, while in "2e" the e is left unread and is
            // caught below.
            if (i < s.length() && s.charAt(i) == '.') {
                t.real = true;
                i = digitsEnd(s, i + 1, 10);
            }
            if (i < s.length() && Character.toLowerCase(s.charAt(i)) == 'e') {
                int e = i + 1;
                if (e < s.length() && (s.charAt(e) == '+' || s.charAt(e) == '-')) {
                    e++;
                }
                if (digitsEnd(s, e, 10) > e) {
                    t.real = true;
                    i = digitsEnd(s, e, 10);
                }
            }
            String text = s.substring(start, i);
            try {
                // Whole numbers beyond the range of long fail parseLong and are reported as
                // invalid.
                t.value = t.real ? Double.parseDouble(text) : Long.parseLong(text);
            } catch (NumberFormatException e) {
                throw new ParseException("Invalid number '" + text + "' at position " + t.pos);
            }
        }
        // A number may not run straight into a letter, digit or dot: "12ab" is reported as '12a',
        // "1.2.3" as '1.2.' and "0x1G" as '0x1G'.
        if (i < s.length() && (isLetter(s.charAt(i)) || Character.isDigit(s.charAt(i)) || s.charAt(i) == '.')) {
            throw new ParseException("Invalid number '" + s.substring(start, i + 1) + "' at position " + t.pos);
        }
        t.text = s.substring(start, i);
        tokens.add(t);
        return i;
    }

    /** Reads the whole number at i, for an address or a slave id. */
    private static long integer(String s, int i, int end) {
        // Returning Long.MAX_VALUE on overflow makes the range checks that follow refuse the
        // number.
        try {
            return Long.parseLong(s.substring(i, end));
        } catch (NumberFormatException e) {
            return Long.MAX_VALUE;
        }
    }

    private int reference(String s, int i) throws ParseException {
        int start = i;
        Token t = new Token(Token.REF, "", start + 1);
        i++;
        // Letters after '$' must spell this, cycle or time; anything else, such as "$foo", is an
        // error.
        if (i < s.length() && isLetter(s.charAt(i))) {
            int end = i;
            while (end < s.length() && isLetter(s.charAt(end))) {
                end++;
            }
            String word = s.substring(i, end);
            if (word.equals("this")) {
                t.value = -4;
            } else if (word.equals("cycle")) {
                t.value = -1;
            } else if (word.equals("time")) {
                t.value = -2;
            } else {
                throw new ParseException("Unknown reference '$" + word + "' at position " + t.pos);
            }
            t.text = s.substring(start, end);
            tokens.add(t);
            return end;
        }
        // Digits after '$' give either $address or $slave$address: "$3$40" is address 40 on slave
        // 3, and "$40" is address 40 on the statement's own slave. An environment statement must
        // use the two-part form.
        int end = digitsEnd(s, i, 10);
        if (end == i) {
            throw new ParseException("Register address expected after '$' at position " + t.pos);
        }
        long first = integer(s, i, end);
        if (end < s.length() && s.charAt(end) == '$') {
            int addrStart = end + 1;
            int addrEnd = digitsEnd(s, addrStart, 10);
            if (addrEnd == addrStart) {
                throw new ParseException("Register address expected after '$' at position " + (end + 1));
            }
            // The slave id is range-checked only in the two-part form: "$0$5" and "$256$5" are
            // refused.
            if (first < 1 || first > 255) {
                throw new ParseException("Slave id " + s.substring(i, end) + " outside 1..255 at position " + t.pos);
            }
            t.slave = (int) first;
            first = integer(s, addrStart, addrEnd);
            end = addrEnd;
        } else if (isEnvExpr) {
            throw new ParseException("An environment register has no slave of its own: write $slave$address, at position " + t.pos);
        }
        if (first > Integer.MAX_VALUE) {
            throw new ParseException("Register address outside 0.." + Integer.MAX_VALUE + " at position " + t.pos);
        }
        t.value = first;
        t.text = s.substring(start, end);
        tokens.add(t);
        return end;
    }

    //
    // Parser
    //
    private Token peek() {
        return tokens.get(at);
    }

    private Token next() {
        return tokens.get(at++);
    }

    private void expect(String op, String what) throws ParseException {
        Token t = peek();
        if (!t.is(op)) {
            throw error("Missing '" + op + "' " + what + ", found " + describe(t), t);
        }
        at++;
    }

    private static String describe(Token t) {
        return t.kind == Token.END ? "nothing" : "'" + t.text + "'";
    }

    /** statement := ifStmt | numExpr */
    private LexUnit statement() throws ParseException {
        if (peek().is("if")) {
            return ifStmt(false);
        }
        return numExpr();
    }

    /** ifStmt := 'if' '(' cond ')' action [ 'else' action ] */
    private ConditionExpr ifStmt(boolean needElse) throws ParseException {
        Token ifToken = next();
        expect("(", "after 'if'");
        ConditionExpr c = new ConditionExpr(cond());
        expect(")", "to close the condition");
        c.setThenAction(action());
        // An else binds to the nearest if, because an inner ifStmt reached through action()
        // consumes it first.
        if (peek().is("else")) {
            at++;
            c.setElseAction(action());
        } else if (needElse) {
            // needElse is true only when primary() parses a bracketed if as a value.
            throw error("An 'if' inside brackets needs an 'else'", ifToken);
        }
        return c;
    }

    /** action := statement | '{' statement '}' */
    private Expr action() throws ParseException {
        if (peek().is("{")) {
            at++;
            Expr e = (Expr) statement();
            expect("}", "to close '{'");
            return e;
        }
        return (Expr) statement();
    }

    /** cond := and { '||' and } */
    private RelationExpr cond() throws ParseException {
        // || binds loosest, then &&, then an optional ! on a single comparison or bracketed
        // condition; each level links its operands with setNext.
        RelationExpr head = new RelationExpr(and());
        RelationExpr last = head;
        while (peek().is("||")) {
            at++;
            RelationExpr r = new RelationExpr(and());
            last.setNext(r);
            last = r;
        }
        return head;
    }

    /** and := not { '&&' not } */
    private ConjunctExpr and() throws ParseException {
        ConjunctExpr head = new ConjunctExpr(not());
        ConjunctExpr last = head;
        while (peek().is("&&")) {
            at++;
            ConjunctExpr c = new ConjunctExpr(not());
            last.setNext(c);
            last = c;
        }
        return head;
    }

    /** not := [ '!' ] ( numExpr relop numExpr | '(' cond ')' ) */
    private RelationTermExpr not() throws ParseException {
        boolean not = false;
        if (peek().is("!")) {
            at++;
            not = true;
        }
        if (peek().is("(")) {
            // A bracket may hold a condition or start a number: try the condition first.
            int mark = at;
            int marked = refs.size();
            // In a condition such as ($1 + 2) > 3, the first attempt parses $1 + 2, finds ')'
            // where a comparison belongs and throws. at is then restored and the bracket is parsed
            // again as part of a number. refs is trimmed back so references from the failed
            // attempt are not listed twice. Any error inside the bracket is therefore reported
            // from the second attempt.
            try {
                at++;
                RelationExpr r = cond();
                expect(")", "to close the condition");
                return new RelationTermExpr(r, not);
            } catch (ParseException e) {
                at = mark;
                while (refs.size() > marked) {
                    refs.remove(refs.size() - 1);
                }
            }
        }
        return new RelationTermExpr(comparison(), not);
    }

    /** numExpr relop numExpr */
    private CompareExpr comparison() throws ParseException {
        BitwiseOrExpr left = numExpr();
        Token op = peek();
        CompareExpr c;
        if (op.is("==")) c = new CompareExprEq();
        else if (op.is("!=")) c = new CompareExprNotEq();
        else if (op.is("<")) c = new CompareExprLess();
        else if (op.is(">")) c = new CompareExprGreater();
        else if (op.is("<=")) c = new CompareExprNotGreater();
        else if (op.is(">=")) c = new CompareExprNotLess();
        else throw error("A comparison is needed here, found " + describe(op), op);
        at++;
        c.setNumExpr(left, numExpr());
        // Chains such as "1 < 2 < 3" are refused here; the OP kind test keeps the check to
        // operator tokens.
        if (RELOPS.contains(" " + peek().text + " ") && peek().kind == Token.OP) {
            throw error("Comparisons cannot be chained; '" + peek().text + "' follows a comparison", peek());
        }
        return c;
    }

    /** numExpr := andX { ( '|' | '^' ) andX } */
    private BitwiseOrExpr numExpr() throws ParseException {
        // From loosest to tightest: | and ^ together, then &, then << and >>, then + and -, then
        // *, / and %. For example, "1 + 2 << 3" groups as (1 + 2) << 3.
        BitwiseOrExpr head = new BitwiseOrExpr(andX());
        BitwiseOrExpr last = head;
        while (peek().is("|") || peek().is("^")) {
            BitwiseOp op = new BitwiseOp(next().text);
            BitwiseOrExpr e = new BitwiseOrExpr(andX());
            e.setSign(op);
            last.setNext(e);
            last = e;
        }
        return head;
    }

    /** andX := shift { '&' shift } */
    private BitwiseAndExpr andX() throws ParseException {
        BitwiseAndExpr head = new BitwiseAndExpr(shift());
        BitwiseAndExpr last = head;
        while (peek().is("&")) {
            BitwiseOp op = new BitwiseOp(next().text);
            BitwiseAndExpr e = new BitwiseAndExpr(shift());
            e.setSign(op);
            last.setNext(e);
            last = e;
        }
        return head;
    }

    /** shift := add { ( '<<' | '>>' ) add } */
    private BitwiseShiftExpr shift() throws ParseException {
        BitwiseShiftExpr head = new BitwiseShiftExpr(add());
        BitwiseShiftExpr last = head;
        while (peek().is("<<") || peek().is(">>")) {
            BitwiseOp op = new BitwiseOp(next().text);
            BitwiseShiftExpr e = new BitwiseShiftExpr(add());
            e.setSign(op);
            last.setNext(e);
            last = e;
        }
        return head;
    }

    /** add := [ '+' | '-' ] term { ( '+' | '-' ) term } */
    private NumExpr add() throws ParseException {
        Sign optSign = null;
        if (peek().is("+") || peek().is("-")) {
            // Only the first term's sign goes to the constructor; later terms get theirs through
            // setSign.
            optSign = new Sign(next().text);
        }
        NumExpr head = new NumExpr(term(), optSign);
        NumExpr last = head;
        while (peek().is("+") || peek().is("-")) {
            Sign sign = new Sign(next().text);
            NumExpr e = new NumExpr(term(), null);
            e.setSign(sign);
            last.setNext(e);
            last = e;
        }
        return head;
    }

    /** term := factor { ( '*' | '/' | '%' ) factor } */
    private TermExpr term() throws ParseException {
        TermExpr head = new TermExpr(factor());
        TermExpr last = head;
        while (peek().is("*") || peek().is("/") || peek().is("%")) {
            Multiplier m = new Multiplier(next().text);
            TermExpr e = new TermExpr(factor());
            e.setMultiplier(m);
            last.setNext(e);
            last = e;
        }
        return head;
    }

    /** factor := ( '+' | '-' ) factor | [ '~' ] primary */
    private Expr factor() throws ParseException {
        // Signs may repeat through recursion, as in "- -1", and must come before ~: "-~1" is
        // accepted, but "~-1" fails because primary() meets the '-'.
        if (peek().is("+") || peek().is("-")) {
            Sign sign = new Sign(next().text);
            return new NumExpr(new TermExpr(factor()), sign);
        }
        boolean complement = false;
        if (peek().is("~")) {
            at++;
            complement = true;
        }
        return new BitwiseComplementExpr(primary(), complement);
    }

    /** primary := number | reference | name | '(' numExpr ')' | '(' ifStmt ')' */
    private Expr primary() throws ParseException {
        Token t = next();
        switch (t.kind) {
        case Token.NUM:
            // Whole numbers are typed int64 and reals float64; prefixed numbers are always int64.
            return new NumRep(t.value, t.real ? "float64" : "int64");
        case Token.REF:
            // Only address references are recorded; $this, $cycle and $time carry negative values
            // and are not looked up.
            if (t.value >= 0) {
                refs.add(t);
            }
            // checkReferences looks up a reference without its own slave on the statement's
            // slaveId.
            if (t.slave > 0) {
                return new NumVar(t.value, true, (short) t.slave);
            }
            return new NumVar(t.value, true);
        case Token.NAME:
            if (t.text.equals("if") || t.text.equals("else")) {
                throw error("A number is needed here, found '" + t.text + "'", t);
            }
            // Names refer to environment registers and are allowed only when the multi flag is
            // set; -3 marks a named variable.
            if (!CommonResources.getMultiFlag()) {
                throw error("Environment register names such as '" + t.text + "' are for ModMultiSim only", t);
            }
            refs.add(t);
            return new NumVar(-3, false, t.text);
        default:
            break;
        }
        if (t.is("(")) {
            Expr e;
            if (peek().is("if")) {
                e = ifStmt(true);
            } else {
                e = numExpr();
            }
            Token close = peek();
            // A comparison inside a value bracket, such as "($1 > 2) + 1", is refused here with a
            // clearer message than a missing ')'.
            if (RELOPS.contains(" " + close.text + " ") && close.kind == Token.OP) {
                throw error("A number is needed here, found a comparison '" + close.text + "'", close);
            }
            expect(")", "to close '('");
            return e;
        }
        // Reached when an operator or END stands where a value belongs; e.g. "1 +" ends with
        // "Missing operand ... found nothing".
        throw error("Missing operand: a number is needed, found " + describe(t), t);
    }

    /**
     * Throws a WarnException naming the first reference to a slave, register or environment
     * register that does not exist yet.
     */
    private void checkReferences() throws WarnException {
        // Stops at the first missing item, so the warning names only one even if several are
        // missing. Names are looked up with EnvData, and addresses on the slave the reference
        // gives or else on slaveId.
        for (Token t : refs) {
            try {
                if (t.kind == Token.NAME) {
                    EnvData.getRegByName(t.text);
                } else {
                    Data.getRegByAddrAndSlave((int) t.value, t.slave > 0 ? (short) t.slave : slaveId);
                }
            } catch (EntryFieldException e) {
                throw new WarnException(e.getMessage());
            }
        }
    }
}
