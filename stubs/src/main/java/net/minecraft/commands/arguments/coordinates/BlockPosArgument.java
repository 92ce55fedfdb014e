// Stand-in for Minecraft 1.20.1 (see README): a block position argument, three coordinates that are
// each absolute or, written with ~, relative to the source's position.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public class BlockPosArgument implements ArgumentType<BlockPosArgument.Coordinate[]> {
    public record Coordinate(boolean relative, double value) {
        int resolve(double origin) {
            return (int) Math.floor(relative ? origin + value : value);
        }
    }

    public static BlockPosArgument m_118239_() {
        return new BlockPosArgument();
    }

    /** Reads the position, which must lie inside the world and be loaded. */
    public static BlockPos m_118242_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        Coordinate[] c = context.getArgument(name, Coordinate[].class);
        Vec3 origin = context.getSource().m_81371_();
        BlockPos pos = new BlockPos(c[0].resolve(origin.f_82479_), c[1].resolve(origin.f_82480_), c[2].resolve(origin.f_82481_));
        ServerLevel level = context.getSource().m_81372_();
        if (pos.m_123342_() < level.m_141937_() || pos.m_123342_() >= level.m_151558_()) throw new CommandSyntaxException("That position is out of this world!");
        if (!level.m_46805_(pos)) throw new CommandSyntaxException("That position is not loaded");
        return pos;
    }

    @Override
    public Coordinate[] parse(StringReader reader) throws CommandSyntaxException {
        Coordinate[] coordinates = new Coordinate[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') throw new CommandSyntaxException("Incomplete (expected 3 coordinates)");
                reader.skip();
            }
            // Only absolute and ~ forms are read, so vanilla's ^ local coordinates fail here as an
            // integer.
            String word = reader.readUnquotedString();
            boolean relative = word.startsWith("~");
            try {
                double value = relative ? (word.length() == 1 ? 0.0 : Double.parseDouble(word.substring(1))) : Integer.parseInt(word);
                coordinates[i] = new Coordinate(relative, value);
            } catch (NumberFormatException e) {
                throw new CommandSyntaxException(relative ? "Expected double" : "Expected integer");
            }
        }
        return coordinates;
    }
}
