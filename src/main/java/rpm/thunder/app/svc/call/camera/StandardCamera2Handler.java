/*
 * Drives a front-facing camera through the Camera2 API from control messages, with progress
 * tracked as integer states in currentStatus. setCameraManager picks the first front lens, if
 * CAMERA permission is granted, stores its id, orientation and stream map, and sets state 1.
 * Message 0 then opens the device on a background HandlerThread, with a one-permit semaphore
 * shared by open() and close(). startPreview needs state 2 and builds a preview request on a
 * SurfaceTexture or SurfaceHolder; startRecording needs state 3 and adds an ImageReader whose YUV
 * frames go to a CameraFrameHandler. Each new session replaces the previous one, and updatePreview
 * installs the configured session and starts its repeating request.
 */
package rpm.thunder.app.svc.call.camera;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import camera.preview.CameraFrameHandler;

import app.camera.callback.CameraHandler;
import app.camera.callback.Camera2StateCallback;
import app.camera.callback.PreviewSizeRunnable;
import app.camera.callback.PreviewSessionCallback;
import app.camera.callback.BasicSessionCallback;
import app.camera.callback.ImageReaderListener;
import app.camera.callback.Camera2PreviewSizeFilter;
import app.camera.callback.PreviewSizeComparator;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Camera handler based on the Camera2 API.
 */
public class StandardCamera2Handler extends CameraHandler
{
    /**
     * Milliseconds that open() waits for the open/close permit; when the wait runs out, open()
     * returns false.
     */
    public static final int CAMERA_OPEN_CLOSE_TIME_OUT = 2000;
    
    public final String TAG = "StandardCamera2Handler";
    
    /**
     * Handler on mBackgroundThread; open, session creation, repeating requests and ImageReader
     * callbacks are all delivered on it. It is null until open() starts the thread and again after
     * close() stops it.
     */
    public Handler mBackgroundHandler;
    
    public HandlerThread mBackgroundThread;
    
    public Display display;
    
    /**
     * Output sizes of the chosen camera, set by adjustCamera2; while it is null,
     * findBestResolutionFromCamera returns the size it was given.
     */
    public StreamConfigurationMap streamConfigurationMap = null;
    
    /**
     * Checked by every start method and by updatePreview; close() closes the device and clears
     * this field.
     */
    public CameraDevice currentCameraDevice;
    
    /**
     * Built by startPreview or startRecording and used by updatePreview, which adds the control
     * mode and orientation before making it repeating.
     */
    public CaptureRequest.Builder mPreviewBuilder;
    
    /**
     * Set by updatePreview; closePreviewSession closes and clears it before a new session is
     * created.
     */
    public CameraCaptureSession mPreviewSession;
    
    /**
     * The preview target is taken from previewView when it is non-null, otherwise from holder;
     * close() clears both.
     */
    public SurfaceTexture previewView = null;
    
    public SurfaceHolder holder = null;
    
    /**
     * Size chosen by startPreview; startRecording reuses it as the ImageReader size, and close()
     * resets it to 0.
     */
    public int previewWidth;
    
    public int previewHeight;
    
    /**
     * One permit: open() takes it with a timeout, and close() waits for it without a limit and
     * releases it in finally.
     */
    public Semaphore mCameraOpenCloseLock = new Semaphore(1);
    
    /**
     * Degrees from SENSOR_ORIENTATION, 0 until adjustCamera2 runs; getOrientation adds it in.
     */
    public Integer sensorOrientation = 0;
    
    /**
     * Maps each display rotation to a base angle; getOrientation then adds the sensor orientation
     * and 270.
     */
    public static final SparseIntArray ORIENTATIONS =
            new SparseIntArray();
    static
    {
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }
    
    public StandardCamera2Handler(Looper looper)
    {
        super(looper);
    }
    
    /**
     * Keeps the context for permission checks and the display for getRotation in updatePreview,
     * then looks up the camera; nothing is chosen when the camera service is unavailable.
     */
    public void setCameraManager(Context context, Display display)
    {
        this.context = context;
        this.display = display;
        CameraManager cameraManager =
                (CameraManager)context.getSystemService(Context.CAMERA_SERVICE);
        if (null == cameraManager)
        {
            return;
        }
        initCamera2(cameraManager, context);
    }
    
    /**
     * Goes through ids in the order CameraManager reports and stops at the first front lens.
     * Without permission at that point no camera is chosen and currentStatus is left as it was;
     * any exception from the lookup is logged and dropped.
     */
    private void initCamera2(CameraManager cameraManager, Context context)
    {
        if (cameraManager == null)
        {
            return;
        }
        try
        {
            for (String cameraId : cameraManager.getCameraIdList())
            {
                CameraCharacteristics characteristics =
                        cameraManager.getCameraCharacteristics(cameraId);
                Integer facing =
                        characteristics.get(CameraCharacteristics.LENS_FACING);
                if (facing != null
                        && facing == CameraCharacteristics.LENS_FACING_FRONT)
                {
                    if (ContextCompat.checkSelfPermission(context,
                            Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                    {
                        return;
                    }
                    // Setting state 1 here is what makes open() proceed.
                    currentCamera2Id = cameraId;
                    currentStatus = 1;
                    adjustCamera2(characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP),
                            characteristics);
                    return;
                }
            }
        }
        catch (Exception e)
        {
            Log.d(TAG, "Camera2 initialization failure!", e);
        }
    }
    
    /**
     * Orientation and map are stored only when the map exists, so a camera without one keeps
     * sensorOrientation 0 and every preview uses the default size.
     */
    private void adjustCamera2(StreamConfigurationMap streamConfigurationMap,
            CameraCharacteristics characteristics)
    {
        if (streamConfigurationMap != null)
        {
            sensorOrientation =
                    characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            this.streamConfigurationMap = streamConfigurationMap;
            
        }
    }
    
    /**
     * The session is closed only while a device is present; clearing the field lets
     * stopPreviewSession and later calls see that no session is left.
     */
    private void closePreviewSession()
    {
        if (mPreviewSession != null && currentCameraDevice != null)
        {
            Log.d(TAG,
                    "closePreviewSession is invoked by " + Thread.currentThread().getStackTrace());
            mPreviewSession.close();
            mPreviewSession = null;
        }
    }
    
    /**
     * Packs a YUV_420_888 Image into an NV21 array: the full Y plane, then one V,U pair for each
     * 2x2 block of pixels. For 640x480, ySize is 307200, uvSize is 76800 and the array holds
     * 460800 bytes.
     */
    public static byte[] YUV_420_888toNV21(Image image)
    {
        int width = image.getWidth();
        int height = image.getHeight();
        int ySize = width * height;
        int uvSize = width * height / 4;
        
        byte[] nv21 = new byte[ySize + uvSize * 2];
        
        ByteBuffer yBuffer = image.getPlanes()[0].getBuffer();//Y
        ByteBuffer uBuffer = image.getPlanes()[1].getBuffer();//U
        ByteBuffer vBuffer = image.getPlanes()[2].getBuffer();//V
        
        int rowStride = image.getPlanes()[0].getRowStride();
        assert (image.getPlanes()[0].getPixelStride() == 1);
        
        int pos = 0;
        
        // With no row padding the whole Y plane comes over in one bulk get.
        if (rowStride == width)
        {
            yBuffer.get(nv21, 0, ySize);
            pos += ySize;
        }
        else
        {
            // Each row starts rowStride bytes after the one before; the padding after width is
            // skipped.
            int yBufferPos = -rowStride;
            
            // Example: width 640, rowStride 704 reads 640 bytes at positions 0, 704 and 1408, and
            // so on, until ySize bytes are copied.
            while (pos < ySize)
            {
                yBufferPos += rowStride;
                yBuffer.position(yBufferPos);
                yBuffer.get(nv21, pos, width);
                pos += width;
            }
        }
        
        // Both chroma planes are read with the V plane's row and pixel strides.
        rowStride = image.getPlanes()[2].getRowStride();
        int pixelStride = image.getPlanes()[2].getPixelStride();
        
        assert (rowStride == image.getPlanes()[1].getRowStride());
        assert (pixelStride == image.getPlanes()[1].getPixelStride());
        
        // Probes for interleaved chroma: writing into V index 1 and reading U index 0 shows
        // whether the two buffers view the same memory. savePixel puts the original byte back on
        // each path.
        if (pixelStride == 2 && rowStride == width
                && uBuffer.get(0) == vBuffer.get(1))
        {
            
            byte savePixel = vBuffer.get(1);
            vBuffer.put(1, (byte)0);
            
            if (uBuffer.get(0) == 0)
            {
                vBuffer.put(1, (byte)0xff);
                
                if (uBuffer.get(0) == 0xff)
                {
                    
                    vBuffer.put(1, savePixel);
                    vBuffer.get(nv21, ySize, uvSize);
                    
                    return nv21;
                }
            }
            vBuffer.put(1, savePixel);
        }
        
        // General path, with pos continuing right after the Y data. Each sample sits at
        // col*pixelStride + row*rowStride; with pixelStride 2 and rowStride 640, row 1, col 3
        // reads index 646 from both planes, and V is written before U as NV21 needs.
        for (int row = 0; row < height / 2; row++)
        {
            for (int col = 0; col < width / 2; col++)
            {
                int vuPos = col * pixelStride + row * rowStride;
                
                nv21[pos++] = vBuffer.get(vuPos);//V
                
                nv21[pos++] = uBuffer.get(vuPos);//U
            }
        }
        
        return nv21;
    }
    
    /**
     * Needs a device in state 3, a preview target left by startPreview and a CameraFrameHandler
     * callback; otherwise the call returns without doing anything.
     */
    @Override
    public void startRecording(Object callback)
    {
        if (currentCameraDevice == null
                || currentStatus != 3
                || (previewView == null && holder == null)
                || !(callback instanceof CameraFrameHandler))
        {
            return;
        }
        
        // The running session is closed first because the new one must cover both the preview
        // surface and the reader surface.
        closePreviewSession();
        try
        {
            // Replacing mPreviewBuilder with a TEMPLATE_RECORD request means the next
            // updatePreview repeats the record request.
            mPreviewBuilder =
                    currentCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            Surface surface;
            if (previewView != null)
            {
                surface = new Surface(previewView);
            }
            else
            {
                surface = holder.getSurface();
            }
            mPreviewBuilder.addTarget(surface);
            
            // The reader uses the preview size that startPreview chose, so delivered frames match
            // the preview.
            ImageReader imageReader =
                    generateImageReader((CameraFrameHandler)callback,
                            previewWidth,
                            previewHeight);
            mPreviewBuilder.addTarget(imageReader.getSurface());
            
            // A session's outputs must include every surface the request targets, so both surfaces
            // are passed; errors from here are only logged.
            currentCameraDevice.createCaptureSession(Arrays.asList(surface,
                    imageReader.getSurface()), new BasicSessionCallback(this),
                    mBackgroundHandler);
        }
        catch (Exception e)
        {
            Log.d(TAG, "Camera2 record failure!", e);
        }
    }
    
    /**
     * Only runs in state 2. It picks a size, binds the preview target, replaces any session and
     * asks for a single-surface preview session.
     */
    @Override
    public void startPreview(Object preview, int previewWidth, int previewHeight)
    {
        Log.d(TAG,
                "startPreview will executed by currentStatus:" + currentStatus);
        if (currentCameraDevice == null
                || currentStatus != 2)
        {
            return;
        }
        
        // The preview size comes from the camera's supported sizes for the given preview's
        // class via findBestResolutionFromCamera(), starting from DEFAULT_CAPTURE_SIZE.
        Point bestSize =
                findBestResolutionFromCamera(DEFAULT_CAPTURE_SIZE, preview);
        
        Log.d(TAG,
                "prefer size width:" + bestSize.x + " height:" + bestSize.y);
        this.previewWidth = bestSize.x;
        this.previewHeight = bestSize.y;
        // A SurfaceTexture gets the chosen size directly as its buffer size; for a SurfaceHolder,
        // PreviewSizeRunnable is posted to the main thread. Any other type returns before the
        // current session is touched.
        if (preview instanceof SurfaceTexture)
        {
            previewView = (SurfaceTexture)preview;
            previewView.setDefaultBufferSize(this.previewWidth,
                    this.previewHeight);
        }
        else if (preview instanceof SurfaceHolder)
        {
            holder = (SurfaceHolder)preview;
            new Handler(Looper.getMainLooper()).post(new PreviewSizeRunnable(this));
        }
        else
        {
            Log.e(TAG, "cannot startPreview, preview is " + preview);
            return;
        }
        
        // This comes after the target check, so a rejected preview leaves a running session in
        // place.
        closePreviewSession();
        
        try
        {
            mPreviewBuilder =
                    currentCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            Surface surface;
            if (previewView != null)
            {
                surface = new Surface(previewView);
            }
            else
            {
                surface = holder.getSurface();
            }
            mPreviewBuilder.addTarget(surface);
            
            // PreviewSessionCallback receives the session's state changes on mBackgroundHandler.
            currentCameraDevice.createCaptureSession(Arrays.asList(surface),
                    new PreviewSessionCallback(this), mBackgroundHandler);
            
        }
        catch (Exception e)
        {
            Log.d(TAG, "Camera2 preview failure!", e);
        }
    }
    
    /**
     * Needs mPreviewBuilder from startPreview or startRecording. The given session becomes
     * mPreviewSession so the stop and close methods can reach it, and the request repeats with
     * auto control mode and a JPEG_ORIENTATION taken from the current display rotation. A
     * CameraAccessException is only printed.
     */
    public final void updatePreview(CameraCaptureSession session)
    {
        if (currentCameraDevice == null)
        {
            return;
        }
        this.mPreviewSession = session;
        try
        {
            mPreviewBuilder.set(CaptureRequest.CONTROL_MODE,
                    CameraMetadata.CONTROL_MODE_AUTO);
            mPreviewBuilder.set(CaptureRequest.JPEG_ORIENTATION,
                    getOrientation(display.getRotation()));
            mPreviewSession.setRepeatingRequest(mPreviewBuilder.build(),
                    null,
                    mBackgroundHandler);
        }
        catch (CameraAccessException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns preferredSize unless the map lists sizes for the preview's class and at least one of
     * them passes Camera2PreviewSizeFilter.
     */
    private Point findBestResolutionFromCamera(Point preferredSize, Object preview)
    {
        
        // The passed size is returned whenever the map, the preview, its sizes or the filtered
        // list give nothing.
        Point result = preferredSize;
        if (streamConfigurationMap == null || preview == null)
        {
            return result;
        }
        
        // Sizes are looked up by the preview's runtime class, so a SurfaceTexture and a
        // SurfaceHolder can give different lists.
        Class<?> outputClass = preview.getClass();
        
        Size[] sizes = streamConfigurationMap.getOutputSizes(outputClass);
        if (sizes == null || sizes.length <= 0)
        {
            return result;
        }
        
        // keep the sizes accepted by the filter
        List list =
                Lists.newArrayList(Iterables.filter(Arrays.asList(sizes),
                        new Camera2PreviewSizeFilter(preferredSize)));
        
        // After sorting with PreviewSizeComparator, the last element is the one used.
        if (list.size() > 0)
        {
            Collections.sort(list, new PreviewSizeComparator());
            Size lastSize = (Size)list.get(list.size() - 1);
            result = new Point(lastSize.getWidth(), lastSize.getHeight());
        }
        return result;
    }
    
    /**
     * maxImages is 1, so only one image can be held at a time; the listener runs on
     * mBackgroundHandler.
     */
    private ImageReader generateImageReader(CameraFrameHandler callback,
            int previewWidth, int previewHeight)
    {
        Log.i(TAG, "generateImageReader");
        ImageReader imageReader =
                ImageReader.newInstance(previewWidth,
                        previewHeight,
                        ImageFormat.YUV_420_888,
                        1);
        ImageReaderListener imageReaderListener =
                new ImageReaderListener(callback);
        imageReader.setOnImageAvailableListener(imageReaderListener,
                mBackgroundHandler);
        return imageReader;
    }
    
    /**
     * Stops the repeating request and drops captures in flight but leaves the session open;
     * failures are logged.
     */
    private void stopPreviewSession()
    {
        if (mPreviewSession != null && currentCameraDevice != null)
        {
            try
            {
                Log.d(TAG,
                        "stopPreviewSession is invoked by " + Thread.currentThread().getStackTrace());
                mPreviewSession.stopRepeating();
                mPreviewSession.abortCaptures();
            }
            catch (CameraAccessException e)
            {
                Log.e(TAG, "fail to stop preview session", e);
            }
        }
    }
    
    /**
     * Only from state 3: captures are stopped and the session is closed, then state 2 lets
     * startPreview run again.
     */
    @Override
    public void stopPreview()
    {
        if (currentStatus != 3)
        {
            return;
        }
        stopPreviewSession();
        closePreviewSession();
        currentStatus = 2;
    }
    
    /**
     * Only from state 4; captures are halted, but the session and currentStatus stay as they are.
     */
    @Override
    public void stopRecording()
    {
        if (currentStatus != 4)
        {
            return;
        }
        stopPreviewSession();
    }
    
    /**
     * When a device exists, this tears down the session, device, builder, targets and sizes, sets
     * state 1 so open() can run again, and ends the background thread. Any exception is rethrown
     * as a RuntimeException, and the permit is released in finally.
     */
    @Override
    public void close()
    {
        try
        {
            mCameraOpenCloseLock.acquire();
            
            if (currentCameraDevice != null)
            {
                Log.d(TAG,
                        "close is invoked by " + Thread.currentThread().getStackTrace());
                closePreviewSession();
                currentCameraDevice.close();
                currentCameraDevice = null;
                mPreviewBuilder = null;
                previewView = null;
                holder = null;
                previewWidth = 0;
                previewHeight = 0;
                currentStatus = 1;
                stopBackgroundThread();
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "Fail to close camera 2", e);
            throw new RuntimeException("Interrupted while trying to lock camera closing.");
        }
        finally
        {
            mCameraOpenCloseLock.release();
        }
    }
    
    /**
     * Only runs from state 1 with a chosen id and CAMERA permission. The timeout's
     * RuntimeException is caught below and becomes false. On success it returns true with the
     * permit still taken; the outcome of openCamera goes to mStateCallback on the background
     * handler.
     */
    private boolean open()
    {
        boolean locked = false;
        try
        {
            if (currentStatus != 1 || currentCamera2Id == null)
            {
                return false;
            }
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            {
                return false;
            }
            if (!mCameraOpenCloseLock.tryAcquire(CAMERA_OPEN_CLOSE_TIME_OUT,
                    TimeUnit.MILLISECONDS))
            {
                throw new RuntimeException("Time out waiting to lock camera opening.");
            }
            locked = true;
            // The thread is started before openCamera because the callback handler has to exist
            // when the call is made.
            startBackgroundThread();
            CameraManager cameraManager =
                    (CameraManager)context.getSystemService(Context.CAMERA_SERVICE);
            if (cameraManager != null)
            {
                cameraManager.openCamera(currentCamera2Id,
                        mStateCallback,
                        mBackgroundHandler);
            }
            return true;
        }
        
        catch (Exception exp)
        {
            Log.d(TAG, "Camera2  open failure!", exp);
            // No callback comes for an openCamera() that threw, so the permit is given back here.
            if (locked)
            {
                mCameraOpenCloseLock.release();
            }
            return false;
        }
    }
    
    /**
     * Does nothing when a thread or handler already exists, so repeated opens share one thread.
     */
    private void startBackgroundThread()
    {
        if (mBackgroundThread != null||mBackgroundHandler!=null)
        {
            return;
        }
        mBackgroundThread = new HandlerThread("CameraBackground");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }
    
    /**
     * quitSafely lets messages already queued finish, and join waits for the thread to end before
     * the fields are cleared, so the next startBackgroundThread makes a new thread. If the join is
     * interrupted, both fields stay set.
     */
    private void stopBackgroundThread()
    {
        mBackgroundThread.quitSafely();
        try
        {
            mBackgroundThread.join();
            mBackgroundThread = null;
            mBackgroundHandler = null;
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Created with this handler and passed by open() to openCamera.
     */
    public CameraDevice.StateCallback mStateCallback =
            new Camera2StateCallback(this);
    
    /**
     * Example: ROTATION_90 maps to 0; with sensorOrientation 270 the result is (0 + 270 + 270) %
     * 360 = 180.
     */
    private int getOrientation(int rotation)
    {
        return (ORIENTATIONS.get(rotation) + sensorOrientation + 270) % 360;
    }
    
    public int getSensorOrientation()
    {
        return sensorOrientation;
    }
    
    /**
     * handleControlMessage
     * 
     * @param msg
     *            Message
     */
    
    @Override
    public void handleControlMessage(Message msg)
    {
        // Codes: 0 open, 1 close (only in state 2), 2 startPreview with obj as the target, 3
        // stopPreview, 4 startRecording with obj as the frame handler, 5 stopRecording, 8
        // switchCameraFrontOrBack; any other code is ignored.
        switch (msg.what)
        {
        
            case 0:
            {
                open();
                break;
            }
            case 1:
            {
                if (currentStatus == 2)
                {
                    close();
                }
                break;
            }
            case 2:
            {
                startPreview(msg.obj, msg.arg1, msg.arg2);
                break;
            }
            case 3:
            {
                stopPreview();
                break;
            }
            case 4:
            {
                startRecording(msg.obj);
                break;
            }
            case 5:
            {
                stopRecording();
                break;
            }
            case 8:
            {
                Log.i(TAG,
                        "handleControlMessage: case StandardCameraController.MSG_SWITCH_CAMERA_FRONT_OR_BACK, call switchCameraFrontOrBack()");
                switchCameraFrontOrBack();
                break;
            }
            default:
            {
                break;
            }
        }
    }
    
    /**
     * Only calls stopRecording, so it has an effect only in state 4.
     */
    public void switchCameraFrontOrBack()
    {
        Log.i(TAG,
                "switchCameraFrontOrBack: call stopRecording()");
        stopRecording();
    }
    
}
