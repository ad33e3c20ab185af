package app.util;

public final class TextBuilder {
    public final StringBuilder builder;

    public TextBuilder(String text) {
        this.builder = new StringBuilder(text);
    }

    public static TextBuilder of(String text) {
        return new TextBuilder(text);
    }

    public TextBuilder append(String text) {
        builder.append(text);
        return this;
    }

    public TextBuilder append(char c) {
        builder.append(c);
        return this;
    }

    public TextBuilder append(long value) {
        builder.append(value);
        return this;
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
