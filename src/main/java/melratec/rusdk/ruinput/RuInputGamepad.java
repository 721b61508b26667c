/*
 * Tracks joystick-class input devices so native code can bind them to gamepad slots.
 * UpdateGamepadsAvailable rescans the system's input devices through updateBySource. That rescan
 * keeps m_devices in step with what is connected, records each new device's usable axes with
 * discoverJoystickInfo, and drops devices that have vanished. AssignUnusedDevice then hands out
 * the id of a device not yet claimed, and the GetAxis lookups return that device's axis ids and
 * ranges by id. Scanning only runs when the constructor found KeyEvent.keyCodeToString, so
 * otherwise the list stays empty.
 */
package melratec.rusdk.ruinput;

import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.List;
import java.util.Vector;

public class RuInputGamepad {
    public boolean m_bInterfaceAvailable = false;
    /**
     * Per-device record. The three axis arrays are parallel: index k of each describes the same
     * axis, and they are filled once, when the device is first seen.
     */
    public class RuInputGamepadDevice {
        public boolean          m_bInUse = false;
        public boolean          m_bConnected = false;
        public InputDevice      m_device = null;
        public int              m_gamepadAxisIndices[] = null;
        public float            m_gamepadAxisMinVals[] = null;
        public float            m_gamepadAxisMaxVals[] = null;
    }
    public Vector<RuInputGamepadDevice> m_devices;

    /**
     * Probes by reflection for KeyEvent.keyCodeToString. A missing method throws
     * NoSuchMethodException, which leaves the interface flagged unavailable and turns
     * UpdateGamepadsAvailable into a no-op returning 0.
     */
    public RuInputGamepad() {
        m_devices = new Vector<RuInputGamepadDevice>();
        m_bInterfaceAvailable = false;
        String methodName = "keyCodeToString";
        try {
            Class c = KeyEvent.class;
            if (c.getMethod(methodName, new Class[] { int.class }) != null)
                m_bInterfaceAvailable = true;
        }
        catch (NoSuchMethodException e) {
            m_bInterfaceAvailable = false;
        }
    }

    /**
     * Linear search by InputDevice id that returns the stored array itself, or null when no
     * tracked device has that id. GetAxisMins and GetAxisMaxes search the same way, and their
     * arrays line up with this one by index.
     */
    public int [] GetAxisIndices(int inDevID) {
        int [] ret = null;
        for (int i=0; i<m_devices.size(); i++) {
            if (m_devices.elementAt(i).m_device.getId() == inDevID) {
                ret = m_devices.elementAt(i).m_gamepadAxisIndices;
                break;
            }
        }
        return ret;
    }
    public float [] GetAxisMins(int inDevID) {
        float [] ret = null;
        for (int i=0; i<m_devices.size(); i++) {
            if (m_devices.elementAt(i).m_device.getId() == inDevID) {
                ret = m_devices.elementAt(i).m_gamepadAxisMinVals;
                break;
            }
        }
        return ret;
    }
    public float [] GetAxisMaxes(int inDevID) {
        float [] ret = null;
        for (int i=0; i<m_devices.size(); i++) {
            if (m_devices.elementAt(i).m_device.getId() == inDevID) {
                ret = m_devices.elementAt(i).m_gamepadAxisMaxVals;
                break;
            }
        }
        return ret;
    }
    public boolean GetDeviceExists(int inDevID) {
        boolean bret = false;
        for (int i=0; i<m_devices.size(); i++) {
            if (m_devices.elementAt(i).m_device.getId() == inDevID) {
                bret = true;
                break;
            }
        }
        return bret;
    }
    /**
     * Claims the first device in list order whose m_bInUse is false and returns its InputDevice
     * id, or -1 if every device is already claimed. Because updateBySource puts gamepads at the
     * front, gamepads are handed out before other joystick devices. inGamepadIndex only appears in
     * the log line.
     */
    public int AssignUnusedDevice(int inGamepadIndex) {
        int iRet = -1;
        for (int i=0; i<m_devices.size(); i++) {
            if (!m_devices.elementAt(i).m_bInUse) {
                m_devices.elementAt(i).m_bInUse = true;
                iRet = m_devices.elementAt(i).m_device.getId();
                Log.d("RuInputGamepad", "Assigning gamepad to RuGamepadIndex: " + inGamepadIndex +
                        " Name: " + m_devices.elementAt(i).m_device.getName());
                break;
            }
        }
        return iRet;
    }
    /**
     * Rescans for joystick sources, then counts the devices not yet claimed.
     */
    public int UpdateGamepadsAvailable() {
        int numAvailable = 0;
        if (m_bInterfaceAvailable) {
            updateBySource(InputDevice.SOURCE_JOYSTICK);
            for (int i=0; i<m_devices.size(); i++) {
                if (!m_devices.get(i).m_bInUse) {
                    numAvailable++;
                }
            }
        }
        return numAvailable;
    }

    /**
     * Mark-and-sweep over m_devices. Every entry is first marked disconnected, and each matching
     * device found in the current system list is marked connected again. Whatever stays unmarked
     * is removed at the end. Matches are made by device id and the existing record is reused, so a
     * claimed device keeps its m_bInUse flag across scans.
     */
    public void updateBySource(int scid) {
        // First mark all the devices as disconnected
        for (int i=0; i<m_devices.size(); i++) {
            m_devices.elementAt(i).m_bConnected = false;
        }

        // Discover all the devices/gamepads
        int[] deviceIds = InputDevice.getDeviceIds();
        for (int deviceId : deviceIds) {
            // A device removed between the two calls comes back null and is skipped.
            InputDevice dev = InputDevice.getDevice(deviceId);
            if (dev == null) continue;
            int sources = dev.getSources();
            // Strip the source class bits and keep only the device source type bits
            sources = sources & ~InputDevice.SOURCE_CLASS_MASK;
            // The device only needs to share one source-type bit with scid, so a device that
            // reports several sources still matches.
            if ((sources & scid) != 0)
            {
                // This is a Gamepad
                RuInputGamepadDevice matchedInputDevice = null;
                for (int i=0; i<m_devices.size() && matchedInputDevice==null; i++) {
                    if (m_devices.elementAt(i).m_device.getId() == dev.getId()) {
                        matchedInputDevice = m_devices.elementAt(i);
                        // Refresh the InputDevice reference so that later reads of the name and id
                        // use the current object.
                        matchedInputDevice.m_device = dev;
                        matchedInputDevice.m_bConnected = true;
                    }
                }

                if (matchedInputDevice==null) {
                    // This is a new gamepad
                    RuInputGamepadDevice newInputDevice = new RuInputGamepadDevice();
                    newInputDevice.m_device = dev;
                    newInputDevice.m_bConnected = true;

                    // Setup joysticks
                    Log.d("RuInputGamepad", "Found joystick (src: " + sources + ") : " + dev.getName() + ", ID: " + dev.getId() + "\n" +
                            discoverJoystickInfo(newInputDevice, scid));

                    // What type is this device
                    boolean bIsGamepad = false;
                    // A device counts as a gamepad when at least one of its motion ranges reports
                    // exactly scid as its source. discoverJoystickInfo uses the same test to
                    // select axes.
                    List<InputDevice.MotionRange> motionRanges =  dev.getMotionRanges();
                    for (InputDevice.MotionRange range : motionRanges) {
                        if (range.getSource() == scid) {
                            bIsGamepad = true;
                            break;
                        }
                    }

                    // Add from front if gamepad
                    if (bIsGamepad)
                        m_devices.insertElementAt(newInputDevice, 0);
                    else
                        m_devices.add(newInputDevice);
                }
            }
        }
        // Remove the disconnected devices
        for (int i=0; i<m_devices.size(); ) {
            // i only advances when nothing is removed, because remove shifts the next entry into
            // slot i.
            if (!m_devices.elementAt(i).m_bConnected) {
                Log.d("RuInputGamepad", "Disconneced Device: " + m_devices.elementAt(i).m_device.getName() + "\n");
                m_devices.remove(i);
            } else
                i++;
        }
    }

    /**
     * Makes two passes over the motion ranges. The first builds log text and counts the axes whose
     * source equals scid, so the arrays can be sized exactly. The second copies axis id, min and
     * max into the same slot of each array. For example, X and Y ranges from the joystick plus one
     * range from another source give arrays of length 2 holding X then Y, with the third range
     * logged as Ignored. The returned string is only used for logging.
     */
    public String discoverJoystickInfo(RuInputGamepadDevice rgpd, int scid) {
        // Look for available axes
        String info = "";
        List<InputDevice.MotionRange> motionRanges =  rgpd.m_device.getMotionRanges();
        int numSuitableAxes = 0;

        // Count up numbers
        info += "\tAxes:\n";
        for (InputDevice.MotionRange range : motionRanges) {
            boolean bAxisUseful = (range.getSource() == scid);
            info += "\t\t" + MotionEvent.axisToString(range.getAxis()) +
                    ", Src: " +  range.getSource() +
                    ", Range: [" + range.getMin() + ", " + range.getMax() + "]" +
                    (bAxisUseful?"":" - Ignored") +
                    "\n";
            if (bAxisUseful)
                numSuitableAxes++;
        }
        info += "\tNum useful axes found "+numSuitableAxes+"\n";

        rgpd.m_gamepadAxisIndices = new int[numSuitableAxes];
        rgpd.m_gamepadAxisMinVals = new float[numSuitableAxes];
        rgpd.m_gamepadAxisMaxVals = new float[numSuitableAxes];

        // Store the suitable axes info.
        int i = 0;
        for (InputDevice.MotionRange range : motionRanges) {
            if (range.getSource() == scid) {
                rgpd.m_gamepadAxisIndices[i] = range.getAxis();
                rgpd.m_gamepadAxisMinVals[i] = range.getMin();
                rgpd.m_gamepadAxisMaxVals[i] = range.getMax();
                i++;
            }
        }
        return info;
    }

}
