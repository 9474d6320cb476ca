/*
 * Stores per-control sets of supported values, along with zoom and exposure ranges, and answers
 * whether a given control value can be used. isSupported picks a collection by the exact runtime
 * class of the control and tests membership in it. For some control types the answer comes from
 * the sets filled in on this object; for the others every enum constant counts as supported.
 */
package camera;

import com.otaliastudios.cameraview.controls.Audio;
import com.otaliastudios.cameraview.controls.AudioCodec;
import com.otaliastudios.cameraview.controls.Engine;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.controls.Grid;
import com.otaliastudios.cameraview.controls.Hdr;
import com.otaliastudios.cameraview.controls.Mode;
import com.otaliastudios.cameraview.controls.PictureFormat;
import com.otaliastudios.cameraview.controls.Preview;
import com.otaliastudios.cameraview.controls.VideoCodec;
import com.otaliastudios.cameraview.controls.WhiteBalance;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

import com.otaliastudios.cameraview.controls.Control;

/**
 * Holds the supported values of each control and checks whether a given control value
 * is supported.
 */
@SuppressWarnings("WeakerAccess")
public abstract class ControlValidator {

    /**
     * Raw sets of supported values per control; isSupported reads the white balance, facing,
     * flash, hdr and picture format sets through read-only views.
     */
    public HashSet whiteBalanceValues = new HashSet<>(5);
    public HashSet facingValues = new HashSet<>(2);
    public HashSet flashValues = new HashSet<>(4);
    public HashSet hdrValues = new HashSet<>(2);
    public HashSet sessionTypes = new HashSet<>(15);
    public HashSet previewModes = new HashSet<>(5);
    public HashSet gridModes = new HashSet<>(4);
    public HashSet modes = new HashSet<>(3);
    public HashSet pictureFormatValues = new HashSet<>(2);
    public HashSet videoModes = new HashSet<>(2);
    public float minZoom;
    public float maxZoom;
    public float minExposure;
    public float maxExposure;
    public boolean focusSupported;
    public boolean zoomSupported;
    public boolean exposureSupported;

    @SuppressWarnings({"rawtypes", "unchecked"})
    public final boolean isSupported(Control setting) {
        // Starts empty, so a control whose class matches none of the branches below is reported as
        // unsupported.
        Collection supported = Collections.emptyList();

        // Matching uses equals on the exact class, so a value whose runtime class is a subclass of
        // one of these types falls through to the empty collection.
        Class<?> clazz = setting.getClass();
        // Audio, Grid, Mode, both codecs, Engine and Preview accept every enum constant, so any
        // value of those types passes.
        if (clazz.equals(Audio.class)) {
            supported = Arrays.asList(Audio.values());
        } else if (clazz.equals(Facing.class)) {
            // Device-dependent controls are checked against this object's sets, and an empty set
            // rejects every value: for example, a Flash value with flashValues empty returns
            // false.
            supported = Collections.unmodifiableSet(facingValues);
        } else if (clazz.equals(Flash.class)) {
            supported = Collections.unmodifiableSet(flashValues);
        } else if (clazz.equals(Grid.class)) {
            supported = Arrays.asList(Grid.values());
        } else if (clazz.equals(Hdr.class)) {
            supported = Collections.unmodifiableSet(hdrValues);
        } else if (clazz.equals(Mode.class)) {
            supported = Arrays.asList(Mode.values());
        } else if (clazz.equals(VideoCodec.class)) {
            supported = Arrays.asList(VideoCodec.values());
        } else if (clazz.equals(AudioCodec.class)) {
            supported = Arrays.asList(AudioCodec.values());
        } else if (clazz.equals(WhiteBalance.class)) {
            supported = Collections.unmodifiableSet(whiteBalanceValues);
        } else if (clazz.equals(Engine.class)) {
            supported = Arrays.asList(Engine.values());
        } else if (clazz.equals(Preview.class)) {
            supported = Arrays.asList(Preview.values());
        } else if (clazz.equals(PictureFormat.class)) {
            supported = Collections.unmodifiableSet(pictureFormatValues);
        }

        // Membership uses the enum's equals and hashCode, which for enum constants means identity.
        return supported.contains(setting);
    }

}
