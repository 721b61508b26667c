/*
 * Tests how RuInputGamepad finds joystick devices through the InputManager, hands them out to
 * player slots, reports their axis ranges and notices when one is removed. Three devices are
 * added: one with only the joystick source, one with joystick and gamepad sources, and one
 * keyboard; the assertions show which count as gamepads and which axis ranges are reported.
 */
package melratec.rusdk.ruinput;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.input.InputManager;
import android.view.InputDevice;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInputManager;

@RunWith(RobolectricTestRunner.class)
public class RuInputGamepadTest {
    private static InputDevice device(int id, int sources, int axisSource) {
        // X is given the range -1 to 1 and Y -2 to 2, both tied to axisSource, so a device's axes
        // are seen only when axisSource is the one the helper reads.
        return new InputDevice.Builder().setId(id).setName("device-" + id).setSources(sources)
                .addMotionRange(MotionEvent.AXIS_X, axisSource, -1f, 1f, 0f, 0f, 0f)
                .addMotionRange(MotionEvent.AXIS_Y, axisSource, -2f, 2f, 0f, 0f, 0f)
                .build();
    }

    @Test
    public void scansAssignsAndDropsJoysticks() {
        ShadowInputManager input = shadowOf(RuntimeEnvironment.getApplication().getSystemService(InputManager.class));
        input.addInputDevice(device(11, InputDevice.SOURCE_JOYSTICK, InputDevice.SOURCE_GAMEPAD));
        input.addInputDevice(device(12, InputDevice.SOURCE_JOYSTICK | InputDevice.SOURCE_GAMEPAD, InputDevice.SOURCE_JOYSTICK));
        input.addInputDevice(device(13, InputDevice.SOURCE_KEYBOARD, InputDevice.SOURCE_KEYBOARD));
        RuInputGamepad gamepads = new RuInputGamepad();

        // Devices 11 and 12 count and the keyboard does not.
        assertEquals(2, gamepads.UpdateGamepadsAvailable());
        // Slot 0 is expected to get device 12, after which only one unassigned device is counted.
        assertEquals(12, gamepads.AssignUnusedDevice(0));
        assertEquals(1, gamepads.UpdateGamepadsAvailable());
        assertArrayEquals(new int[] { MotionEvent.AXIS_X, MotionEvent.AXIS_Y }, gamepads.GetAxisIndices(12));
        assertArrayEquals(new float[] { -1f, -2f }, gamepads.GetAxisMins(12), 0f);
        assertArrayEquals(new float[] { 1f, 2f }, gamepads.GetAxisMaxes(12), 0f);
        // Device 11 has its ranges under the gamepad source, so it reports no axes; device 13 is
        // not tracked at all, so the result is null.
        assertEquals(0, gamepads.GetAxisIndices(11).length);
        assertNull(gamepads.GetAxisIndices(13));
        assertFalse(gamepads.GetDeviceExists(13));

        input.removeInputDevice(11);
        // Removing 11 leaves only device 12, which is already assigned, so no devices are
        // available and 11 no longer exists.
        assertEquals(0, gamepads.UpdateGamepadsAvailable());
        assertFalse(gamepads.GetDeviceExists(11));
        assertTrue(gamepads.GetDeviceExists(12));
        // With no unassigned device, slot 1 gets -1.
        assertEquals(-1, gamepads.AssignUnusedDevice(1));
    }
}
