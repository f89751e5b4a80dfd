package com.welbemex.create_plc.client;

import com.welbemex.create_plc.block.PlcBlock;
import com.welbemex.create_plc.block.entity.PlcBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;

/**
 * Draws the PLC's output text ({@link PlcBlockEntity#getOutputText()}), or its Lua error, on the
 * block's front screen, full-bright with the {@link net.minecraft.client.gui.Font.DisplayMode#POLYGON_OFFSET
 * POLYGON_OFFSET} display mode.
 */
public class PlcBlockEntityRenderer implements BlockEntityRenderer<PlcBlockEntity> {

    // Screen area in block-local coordinates.
    private static final float SCREEN_Z_MIN = 0.125f, SCREEN_Z_MAX = 0.875f;
    private static final float SCREEN_Y_MIN = 0.25f, SCREEN_Y_MAX = 0.625f;
    private static final float SCREEN_X = 0.71875f;

    // At most 8 lines of 8px are shown.
    private static final int LINE_HEIGHT = 8;
    private static final int MAX_LINES = 8;

    /** Font pixel to block unit scale. */
    private static final float TEXT_SCALE = 0.005273437f;

    private static final int TEXT_COLOR = 0x39FF14;
    private static final int ERROR_COLOR = 0xFF4040;

    /**
     * Horizontal offsets of two translucent copies of each line drawn in front of the main text
     * as a soft glow, tinted with the line's own color at {@link #GLOW_ALPHA}.
     */
    private static final float[][] GLOW_OFFSETS = {{-0.8f, 0f}, {0.8f, 0f}};
    /**
     * This alpha byte is ORed into colors whose top byte is zero. For example, 0x39FF14 becomes
     * 0x3039FF14.
     */
    private static final int GLOW_ALPHA = 0x30 << 24;

    /** Z offset (in text space) of the glow copies. */
    private static final float GLOW_DEPTH_NUDGE = 0.4f;

    /** Leftward shift of the text block, in block units and in text space. */
    private static final float LEFT_SHIFT_WORLD_UNITS = 0.4375F;
    private static final float LEFT_SHIFT = 82.96297F;

    public PlcBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    /**
     * Combined with the -90 applied in render, the Y rotation is -180 for NORTH, -270 for EAST,
     * -360 for SOUTH, and -90 for every other facing, including UP and DOWN.
     */
    private static float yRotationFor(Direction facing) {
        return switch (facing) {
            case NORTH -> 90f;
            case EAST -> 180f;
            case SOUTH -> 270f;
            default -> 0f;
        };
    }

    @Override
    public void render(PlcBlockEntity blockEntity, float partialTick, PoseStack poseStack,
            MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        Direction facing = blockEntity.getBlockState().getValue(PlcBlock.FACING);

        poseStack.pushPose();
        // Translating to the centre, rotating, then translating back makes the rotation pivot on
        // the block centre rather than its corner.
        poseStack.translate(0.5, 0.5, 0.5);
        // Rotate around the block centre so the screen faces the block's facing.
        poseStack.mulPose(Axis.YP.rotationDegrees(-yRotationFor(facing) - 90f));
        poseStack.translate(-0.5, -0.5, -0.5);

        poseStack.translate(SCREEN_X, 0.4375F, (SCREEN_Z_MIN + SCREEN_Z_MAX) / 2);
        // The negative Y scale flips font space, whose y grows downward, so the text reads
        // upright.
        poseStack.scale(TEXT_SCALE, -TEXT_SCALE, TEXT_SCALE);

        String error = blockEntity.getLuaError();
        // An error replaces the output text entirely, and "STOPPED:" takes the first of the
        // MAX_LINES rows.
        String text = error != null ? "STOPPED:\n" + error : blockEntity.getOutputText();
        // The -1 limit keeps trailing empty strings, so "a\n" gives two lines and an empty text
        // gives one empty line.
        String[] allLines = text.split("\n", -1);
        int color = error != null ? ERROR_COLOR : TEXT_COLOR;
        int lineCount = Math.min(allLines.length, MAX_LINES);

        Font font = Minecraft.getInstance().font;
        // Lines are centred vertically around the origin.
        float totalHeight = lineCount * LINE_HEIGHT;
        // For example, 3 lines give a total height of 24, so the first line starts at -12.
        float y = -(totalHeight / 2);

        for (int i = 0; i < lineCount; i++) {
            String line = allLines[i];
            // Each line is centred on its own width, then the whole block is shifted left by
            // LEFT_SHIFT.
            float x = (-font.width(line) / 2f) - LEFT_SHIFT;
            for (float[] off : GLOW_OFFSETS) {
                // Each glow copy is pushed and popped so the depth nudge does not add up across
                // copies or reach the main draw.
                poseStack.pushPose();
                poseStack.translate(0, 0, GLOW_DEPTH_NUDGE);
                font.drawInBatch(line, x + off[0], y + off[1], color | GLOW_ALPHA, false,
                        poseStack.last().pose(), bufferSource, Font.DisplayMode.POLYGON_OFFSET, 0, 0xF000F0);
                poseStack.popPose();
            }
            // The main copy is drawn after both glow copies, at the unshifted position.
            font.drawInBatch(line, x, y, color, false, poseStack.last().pose(), bufferSource, Font.DisplayMode.POLYGON_OFFSET, 0, 0xF000F0);
            y += LINE_HEIGHT;
        }

        poseStack.popPose();
    }
}
