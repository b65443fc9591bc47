// Stand-in for brigadier's CommandDispatcher: a small working replacement (see README).
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;

/**
 * Holds the command tree, parses a line against it, runs the parsed command and lists completions.
 *
 * <p>A line is read word by word, words separated by single spaces. At each level the literal
 * children are tried first (exact text), then the argument children in the order they were added;
 * the first that reads the word wins. Only children the source can use are tried, and a redirecting
 * child also needs its target's requirement to hold. After a redirecting node the line continues
 * with the target's children.
 */
public class CommandDispatcher<S> {
    private static final Comparator<String> ORDER =
            String.CASE_INSENSITIVE_ORDER.thenComparing(Comparator.naturalOrder());

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public ParseResults<S> parse(String command, S source) {
        Walk<S> walk = walk(command, source, false);
        StringReader reader = new StringReader(command);
        reader.setCursor(walk.end);
        CommandContext<S> context = new CommandContext<>(source, command, walk.arguments, walk.node.getCommand());
        return new ParseResults<>(context, reader, walk.errors);
    }

    public int execute(String command, S source) throws CommandSyntaxException {
        return execute(parse(command, source));
    }

    /**
     * Runs the parsed command. Throws "Unknown command" when not even the first word was
     * understood, the argument's own error or "Incorrect argument for command" when a later word
     * was not, and "Unknown or incomplete command" when the line ends on a node without a command.
     */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader reader = parse.getReader();
        if (reader.canRead()) {
            if (parse.getExceptions().size() == 1) {
                throw parse.getExceptions().values().iterator().next();
            }
            String message = reader.getCursor() == 0 ? "Unknown command" : "Incorrect argument for command";
            throw new CommandSyntaxException(message, reader.getString(), reader.getCursor());
        }
        CommandContext<S> context = parse.getContext();
        if (context.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command", reader.getString(), reader.getCursor());
        }
        // The command runs with the original source: no redirect modifier or fork is applied,
        // unlike brigadier.
        return context.getCommand().run(context);
    }

    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        return getCompletionSuggestions(parse, parse.getReader().getString().length());
    }

    /**
     * Completes the word under the cursor: the usable literal children whose name starts with it
     * (ignoring case), and what the argument children's providers suggest, given a context with
     * the arguments read before that word. Sorted, without duplicates.
     */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse, int cursor) {
        String input = parse.getReader().getString().substring(0, cursor);
        S source = parse.getContext().getSource();
        Walk<S> walk = walk(input, source, true);
        String remaining = input.substring(walk.next).toLowerCase(Locale.ROOT);
        CommandContext<S> context = new CommandContext<>(source, input, walk.arguments, null);
        Set<String> texts = new TreeSet<>(ORDER);
        // An argument without custom suggestions adds nothing here, where brigadier would ask its
        // argument type.
        for (CommandNode<S> child : usableChildren(walk.node, source)) {
            if (child instanceof LiteralCommandNode<S> literal) {
                if (literal.getLiteral().toLowerCase(Locale.ROOT).startsWith(remaining)) {
                    texts.add(literal.getLiteral());
                }
            } else if (child instanceof ArgumentCommandNode<S, ?> argument
                    && argument.getCustomSuggestions() != null) {
                try {
                    SuggestionsBuilder builder = new SuggestionsBuilder(input, walk.next);
                    for (Suggestion suggestion : argument.getCustomSuggestions()
                            .getSuggestions(context, builder).join().getList()) {
                        texts.add(suggestion.getText());
                    }
                } catch (CommandSyntaxException | RuntimeException e) {
                    // A failing provider only loses its own suggestions.
                }
            }
        }
        return CompletableFuture.completedFuture(new Suggestions(texts.stream().map(Suggestion::new).toList()));
    }

    /** Where reading a line stopped. */
    private static final class Walk<S> {
        CommandNode<S> node;   // the last node read (the root when none)
        int end;               // the position just after that node's word
        int next;              // where the first word not read starts
        final Map<String, Object> arguments = new LinkedHashMap<>();
        Map<CommandNode<S>, CommandSyntaxException> errors = Map.of();

        Walk(CommandNode<S> root) {
            this.node = root;
        }
    }

    /**
     * Reads the line node by node. With {@code completing}, a word that runs to the end of the line
     * is left unread, as it is the word being completed.
     */
    private Walk<S> walk(String input, S source, boolean completing) {
        Walk<S> walk = new Walk<>(root);
        StringReader reader = new StringReader(input);
        while (walk.next < input.length() && input.charAt(walk.next) != ' ') {
            int wordEnd = input.indexOf(' ', walk.next);
            String word = input.substring(walk.next, wordEnd < 0 ? input.length() : wordEnd);
            Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
            CommandNode<S> matched = null;
            Object value = null;
            // The first child that reads the word wins, where brigadier tries every candidate and
            // keeps the best parse.
            for (CommandNode<S> child : usableChildren(walk.node, source)) {
                reader.setCursor(walk.next);
                try {
                    if (child instanceof LiteralCommandNode<S> literal) {
                        if (!word.equals(literal.getLiteral())) {
                            continue;
                        }
                        reader.setCursor(walk.next + word.length());
                    } else if (child instanceof ArgumentCommandNode<S, ?> argument) {
                        value = argument.getType().parse(reader);
                        if (reader.canRead() && reader.peek() != ' ') {
                            throw new CommandSyntaxException("Expected whitespace to end one argument",
                                    input, reader.getCursor());
                        }
                    }
                    matched = child;
                    break;
                } catch (CommandSyntaxException e) {
                    errors.put(child, e);
                }
            }
            if (matched == null) {
                walk.errors = errors;
                break;
            }
            if (completing && reader.getCursor() == input.length()) {
                break;
            }
            if (matched instanceof ArgumentCommandNode) {
                walk.arguments.put(matched.getName(), value);
            }
            walk.node = matched;
            walk.end = reader.getCursor();
            walk.next = Math.min(walk.end + 1, input.length());
        }
        return walk;
    }

    /**
     * The children a line may continue with after {@code node} (its redirect target's when it
     * redirects) that the source can use: literals first, then arguments.
     */
    private List<CommandNode<S>> usableChildren(CommandNode<S> node, S source) {
        CommandNode<S> parent = node.getRedirect() != null ? node.getRedirect() : node;
        List<CommandNode<S>> literals = new ArrayList<>();
        List<CommandNode<S>> arguments = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            // Brigadier checks only the child's own requirement; here a redirect target's must
            // hold too.
            boolean usable = child.canUse(source)
                    && (child.getRedirect() == null || child.getRedirect().canUse(source));
            if (usable) {
                (child instanceof LiteralCommandNode ? literals : arguments).add(child);
            }
        }
        literals.addAll(arguments);
        return literals;
    }
}
