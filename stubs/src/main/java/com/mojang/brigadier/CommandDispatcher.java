// Stand-in for Brigadier (see README): holds the registered command trees and runs a line through them.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        // Each call adds a separate root, unlike Brigadier, which merges a literal of the same
        // name into the existing node; here a repeated name is shadowed by the first one.
        roots.add(command);
    }

    /**
     * Walks the tree word by word: at each node a matching literal child wins, else the first
     * argument child that parses. Children whose requirement fails are invisible to the source.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = null;
        List<ArgumentBuilder<S, ?>> children = roots;
        while (reader.canRead()) {
            if (node != null) {
                if (reader.peek() != ' ') throw unknown();
                reader.skip();
            }
            ArgumentBuilder<S, ?> next = null;
            CommandSyntaxException error = null;
            int start = reader.getCursor();
            for (ArgumentBuilder<S, ?> child : children) {
                if (child instanceof LiteralArgumentBuilder<?> literal && child.getRequirement().test(source)) {
                    if (reader.readUnquotedString().equals(literal.getLiteral())) {
                        next = child;
                        break;
                    }
                    reader.setCursor(start);
                }
            }
            for (int i = 0; next == null && i < children.size(); i++) {
                ArgumentBuilder<S, ?> child = children.get(i);
                if (child instanceof RequiredArgumentBuilder<?, ?> argument && child.getRequirement().test(source)) {
                    try {
                        arguments.put(argument.getName(), argument.getType().parse(reader));
                        // The walk commits to the first argument that parses, whereas Brigadier
                        // parses every candidate branch and keeps the best.
                        next = child;
                    } catch (CommandSyntaxException e) {
                        error = e;
                        reader.setCursor(start);
                    }
                }
            }
            if (next == null) throw error != null ? error : unknown();
            node = next;
            children = next.getArguments();
        }
        if (node == null || node.getCommand() == null) throw unknown();
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    private static CommandSyntaxException unknown() {
        return new CommandSyntaxException("Unknown or incomplete command");
    }
}
