package ui.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import org.junit.jupiter.api.Test;

import unnamed.ByteMemory;
import unnamed.InstructionSet;
import unnamed.SegmentEditor;
import unnamed.StageTask;

class AnimatorTest {
    // a word write on the second memory row, on a CPU thread of its own
    static Thread write(Animator animator, EditableTable table) {
        animator.valueCache.clear();
        Thread cpu = new Thread(() -> animator.startAnimation(AnimationKind.MEMORY, AccessType.WRITE, table, 0, 1, 1, 4));
        cpu.start();
        return cpu;
    }

    static boolean ends(Thread cpu, long ms) throws InterruptedException {
        cpu.join(ms);
        return !cpu.isAlive();
    }

    // alpha of the layer's pixel at the top left of the written cells, and just above them (the text box)
    static int[] alphas(AnimationLayer layer, EditableTable table) throws Exception {
        int[] result = new int[2];
        EventQueue.invokeAndWait(() -> {
            BufferedImage image = new BufferedImage(layer.getWidth(), layer.getHeight(), BufferedImage.TYPE_INT_ARGB);
            layer.paint(image.createGraphics());
            Rectangle cell = SwingUtilities.convertRectangle(table, table.getCellRect(1, 1, false), layer);
            result[0] = image.getRGB(cell.x + 2, cell.y + 2) >>> 24;
            result[1] = image.getRGB(cell.x + 8, cell.y - 4) >>> 24;
        });
        return result;
    }

    @Test
    void tooltipsFollowTheGateAndHoldTheCpuThreadUntilResumeOrReset() throws Exception {
        ByteMemory memory = new ByteMemory(0x100);
        EditableTable table = EditableTableTest.memoryTable(memory);
        AnimationLayer layer = new AnimationLayer();
        JFrame frame = new JFrame();
        EventQueue.invokeAndWait(() -> {
            ((JComponent) frame.getContentPane()).setBorder(new EmptyBorder(60, 10, 10, 10));
            frame.add(table);
            frame.setGlassPane(layer);
            layer.setVisible(true);
            frame.setSize(400, 200);
            frame.setVisible(true);
        });
        Animator animator = new Animator(frame, new SegmentEditor(memory, new InstructionSet()), layer, 60000, UI.valueFont);
        try {
            // a closed gate lets the CPU thread go at once: not recording, scale 0
            assertTrue(ends(write(animator, table), 1000));
            animator.setRecording(true);
            animator.setScale(0);
            assertTrue(ends(write(animator, table), 1000));

            // open: a pipeline stage's access waits for no animation, other stages wait for the stage
            animator.setScale(60000);
            Thread stage = new StageTask(() -> animator.startAnimation(AnimationKind.MEMORY, AccessType.WRITE, table, 0, 1, 1, 4));
            stage.start();
            assertTrue(ends(stage, 1000));

            // the tooltip shows over the cells while the CPU thread waits; Halt's reset ends it
            Thread cpu = write(animator, table);
            assertFalse(ends(cpu, 600));
            int[] shown = alphas(layer, table);
            assertTrue(shown[0] > 0 && shown[1] > 0);
            EventQueue.invokeAndWait(animator::reset);
            assertTrue(ends(cpu, 2000));
            assertArrayEquals(new int[] {0, 0}, alphas(layer, table));
            // after reset the gate stays shut until recording is turned on again
            assertTrue(ends(write(animator, table), 1000));

            // suspended, a short animation holds the CPU thread until resume
            animator.setRecording(true);
            animator.setScale(160);
            animator.suspend();
            cpu = write(animator, table);
            assertFalse(ends(cpu, 1200));
            animator.resume();
            assertTrue(ends(cpu, 3000));
        } finally {
            frame.dispose();
        }
    }

    @Test
    void refreshPlaysOnlyWhenCellsOrCheckpointsWait() throws Exception {
        Animator animator = new Animator(null, null, null, 60000, null);
        // nothing waits: no hold of a quarter of the animation length
        Thread cpu = new Thread(animator::refresh);
        cpu.start();
        assertTrue(ends(cpu, 1000));
        int[] played = { 0 };
        animator.checkpoints.add(new AnimationListener(animator) {
            boolean advance() { played[0]++; return false; }
        });
        animator.setScale(160);
        cpu = new Thread(animator::refresh);
        cpu.start();
        assertTrue(ends(cpu, 3000));
        assertEquals(1, played[0]);
    }

    @Test
    void polygonFillsTheCallersBoundsAndDirtiesTheAreaItLeaves() {
        MorphPolygon morph = new MorphPolygon(new Polygon(new int[] {0, 40, 0}, new int[] {0, 0, 40}, 3),
                new Polygon(new int[] {0, 10, 0}, new int[] {0, 0, 10}, 3), 2);
        morph.setProgress(0);
        morph.setProgress(2);
        Rectangle2D.Double clip = new Rectangle2D.Double();
        assertSame(clip, morph.fillBounds(clip));
        assertEquals(new Rectangle2D.Double(0, 0, 10, 10), clip);
        assertTrue(morph.getDirtyRegions().stream().anyMatch(r -> r.contains(0, 0, 40, 40)));
    }
}
