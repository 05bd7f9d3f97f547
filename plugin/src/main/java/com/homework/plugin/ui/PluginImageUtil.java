/*
 * Supplies the raster images used by the plugin UI as java.awt BaseMultiResolutionImage objects,
 * one variant per entry of SCALE_VARIANTS, so the UI scale can pick a matching bitmap. Bundled
 * icons are read from classpath folders that hold one PNG per scale and are cached lazily in the
 * nested Images holder classes; many of them are PluginMultiResolutionImage pairs carrying a light
 * set and a dark set. The user avatar takes its own path: it is downloaded, rescaled into small
 * and big per-scale PNG files on disk, then read back and cut to circles for display, with a
 * bundled stub for each missing scale. Composite task-card and north-panel icons are built by
 * drawing a status badge and a row of rating stars onto a base image variant by variant, keeping
 * the light/dark split where one exists. All per-scale lists must keep the order of
 * SCALE_VARIANTS, because variants are paired by index and SCALE_DEFAULT_INDEX marks the 1.0 entry
 * as the base.
 */
package com.homework.plugin.ui;

import com.homework.plugin.client.dto.PremiumRequired;
import com.homework.plugin.client.dto.user.MePremiumStatus;
import com.homework.plugin.client.dto.user.MeProfile;
import com.homework.plugin.log.LoggerService;
import com.homework.plugin.service.PluginProjectService;
import com.homework.plugin.service.PropertiesPersistenceService;
import com.homework.plugin.service.UIRepaintService;
import com.homework.plugin.task.Complexity;
import com.homework.plugin.task.TaskStatus;
import com.homework.plugin.task.Teacher;
import com.homework.plugin.util.PluginConstants;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.ui.JBColor;
import com.intellij.util.ResourceUtil;
import com.intellij.util.ui.ImageUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Ellipse2D;
import java.awt.image.BaseMultiResolutionImage;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import org.apache.batik.transcoder.SVGAbstractTranscoder;
import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.PNGTranscoder;
import org.apache.commons.io.FilenameUtils;

/**
 * Static helper with no instance state of its own; the state it works with lives in the cached
 * fields of the nested Images classes and in the avatar files on disk, and nothing in this class
 * creates an instance of it.
 */
public class PluginImageUtil {

    /**
     * Display scales for which variants are produced and loaded, in ascending order. Index i must
     * line up with SCALE_VARIANTS_STRINGS.get(i) and with the i-th variant of every
     * multi-resolution image built here, since the loops below pair them by position. Adding an
     * entry also needs a matching file name in SCALE_VARIANTS_STRINGS and a matching file in every
     * bundled icon folder, and the resource loader at the end reads exactly eleven files by fixed
     * index.
     */
    public static final List<Double> SCALE_VARIANTS = new ArrayList<>(Arrays.asList(
            0.5,
            0.75,
            1.0,
            1.25,
            1.5,
            1.75,
            2.0,
            2.5,
            3.0,
            3.5,
            4.0
    ));
    /**
     * File-name stems for each scale: the decimal point becomes an underscore and whole numbers
     * drop the fraction, so scale 1.25 is stored as 1_25.png and scale 2.0 as 2.png. Bundled icon
     * folders, the avatar stubs and the two on-disk avatar directories all use these same names.
     */
    public static final List<String> SCALE_VARIANTS_STRINGS = new ArrayList<>(Arrays.asList(
            "0_5",
            "0_75",
            "1",
            "1_25",
            "1_5",
            "1_75",
            "2",
            "2_5",
            "3",
            "3_5",
            "4"
    ));
    /**
     * Position of scale 1.0 in the two lists above. Every BaseMultiResolutionImage built here
     * passes it as the base image index, so the 1.0 variant defines the logical width and height
     * that layout code sees, while the other variants only serve rendering at other scales.
     */
    public static final int SCALE_DEFAULT_INDEX = 2;

    /**
     * Downloads one image and stores it under dest with the given name, returning the full saved
     * path, or null when any step throws (malformed URL, network or decoding error, file-system
     * error). Failures are logged through LoggerService and not rethrown, so callers must test the
     * result for null. On success the returned string is dest, a separator and the file name with
     * its extension.
     */
    public static String downloadImageFromUrl(String stringUrl, String dest, String fileName) {
        // Makes sure a separator sits between directory and file name, because every path below is
        // built by plain string concatenation of dest and fileName.
        if (!dest.endsWith(PluginConstants.PATH_SEPARATOR)) {
            dest = dest + PluginConstants.PATH_SEPARATOR;
        }

        // A name without any dot gets .png appended, so origin becomes origin.png; a name that
        // already contains a dot is kept as is, and whatever follows its last dot is later passed
        // to ImageIO as the output format name.
        if(!fileName.contains(".")) {
            fileName = fileName + ".png";
        }

        try {

            // Filled by one of the two branches below; either way it must hold a decoded raster
            // before the write step.
            BufferedImage image;

            // SVG is recognized only by the URL ending in .svg. The standard ImageIO readers
            // cannot decode it, so Batik renders it to a PNG raster first, and the white
            // background then replaces transparent areas, so the saved file has no see-through
            // regions.
            if (stringUrl.endsWith(".svg")) {
                image = convertSVGToPNG(stringUrl);
                image = addWhiteBgToSVG(image);
            } else {
                // Any other format is fetched and decoded by ImageIO straight from the URL. When
                // no reader recognizes the stream ImageIO returns null, and the write step below
                // rejects a null image with an exception, which ends in the catch block and a null
                // result.
                URL url = new URL(stringUrl);
                image = ImageIO.read(url);
            }

            // Directories are created only when the target file is missing; if the file already
            // exists its directory exists too, and the copy below simply overwrites the file's
            // contents.
            if (!Files.exists(Path.of(dest + fileName))) {
                Files.createDirectories(Path.of(dest));
                Files.createFile(Path.of(dest + fileName));
            }

            // Same string as the method's return value, built once more for the copy target.
            String filePath = dest + fileName;

            // The image is encoded into memory before anything touches the target, so an encoding
            // failure leaves an already existing file unchanged; only the empty file created just
            // above for a new name can remain.
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // The format name comes from the file extension, so origin.png is written as PNG even
            // when the source was a JPEG or an SVG.
            ImageIO.write(image, FilenameUtils.getExtension(fileName), os);
            InputStream imageStream = new ByteArrayInputStream(os.toByteArray());

            // REPLACE_EXISTING lets repeated downloads overwrite the previous image, including the
            // empty placeholder file created a few lines earlier.
            Files.copy(imageStream, Path.of(filePath), StandardCopyOption.REPLACE_EXISTING);

        } catch (Exception e) {
            // The logger is obtained from the application-level LoggerService only when something
            // fails, not on the normal path.
            Logger LOG = ApplicationManager.getApplication().getService(LoggerService.class).getLogger();
            LOG.log(Level.SEVERE, "Error while downloading image from url " + stringUrl, e);
            return null;
        }

        return dest + fileName;
    }

    /**
     * Refreshes the on-disk avatar set from a URL: the original is saved as origin.png in the
     * avatar directory, then a square with a 30-pixel base is written for each scale into that
     * directory and a square with a 64-pixel base for each scale into the big-avatar directory,
     * and finally the UI is asked to repaint. A null URL or a failed download returns early,
     * leaving existing files untouched and skipping the repaint.
     */
    public static void downloadAndSaveUserAvatar(String url) {
        if(url == null) { return; }
        String destination = ApplicationManager.getApplication().getService(PluginProjectService.class).getAvatarPathAsString();
        // Fixed name for the unscaled download; it carries a dot, so downloadImageFromUrl keeps it
        // and writes PNG.
        String fileName = "origin.png";

        // Reusing downloadImageFromUrl also creates the avatar directory when origin.png is new,
        // which the first loop below relies on because it never creates directories itself.
        String avatarPath = downloadImageFromUrl(url, destination, fileName);
        if(avatarPath == null) {
            return;
        }

        try {
            PluginProjectService projectService = ApplicationManager.getApplication().getService(PluginProjectService.class);
            // The saved original is read back from disk rather than kept from the download, so
            // both loops scale from the file exactly as it was written, after any SVG background
            // fill.
            BufferedImage originAvatar = ImageIO.read(new File(avatarPath));
            // Small avatar: side = round(30 × scale), so 0.5 gives 15 px, 1.25 gives round(37.5) =
            // 38 px and 4.0 gives 120 px, each stored under its stem, for example 1_25.png. Width
            // and height get the same value, so a non-square original is stretched into a square.
            for(int i = 0; i < SCALE_VARIANTS.size(); i++) {
                fileName = SCALE_VARIANTS_STRINGS.get(i) + ".png";
                Image image = ImageUtil.scaleImage(originAvatar,
                        (int)Math.round(30d * SCALE_VARIANTS.get(i)),
                        (int)Math.round(30d * SCALE_VARIANTS.get(i)));

                // An existing variant is deleted and recreated instead of overwritten in place;
                // either way the file exists and is empty before ImageIO writes the new PNG into
                // it.
                if(!Files.exists(Path.of(projectService.getAvatarPathAsString() + fileName))) {
                    Files.createFile(Path.of(projectService.getAvatarPathAsString() + fileName));
                } else {
                    Files.delete(Path.of(projectService.getAvatarPathAsString() + fileName));
                    Files.createFile(Path.of(projectService.getAvatarPathAsString() + fileName));
                }

                // toBufferedImage is needed because ImageIO writes only RenderedImage instances,
                // while scaleImage returns a plain Image; FilenameUtils.concat joins directory and
                // name for the File handed to ImageIO.
                ImageIO.write(ImageUtil.toBufferedImage(image), "png", new File(FilenameUtils.concat(projectService.getAvatarPathAsString(), fileName)));
            }
            // Big avatar: same stems with side = round(64 × scale), so 0.75 gives 48 px, 2.5 gives
            // 160 px and 4.0 gives 256 px, written into the big-avatar directory.
            for(int i = 0; i < SCALE_VARIANTS.size(); i++) {
                fileName = SCALE_VARIANTS_STRINGS.get(i) + ".png";
                Image bigAvatar = ImageUtil.scaleImage(originAvatar,
                        (int)Math.round(64d * SCALE_VARIANTS.get(i)),
                        (int)Math.round(64d * SCALE_VARIANTS.get(i)));

                if(!Files.exists(Path.of(projectService.getBigAvatarPathAsString() + fileName))) {
                    // This loop creates the big-avatar directory when needed, since the download
                    // step above only created the small-avatar directory.
                    Files.createDirectories(Path.of(projectService.getBigAvatarPathAsString()));
                    Files.createFile(Path.of(projectService.getBigAvatarPathAsString() + fileName));
                } else {
                    Files.delete(Path.of(projectService.getBigAvatarPathAsString() + fileName));
                    Files.createFile(Path.of(projectService.getBigAvatarPathAsString() + fileName));
                }

                // Written the same way as the small variants, from the same in-memory original, so
                // both sets always come from one download.
                ImageIO.write(ImageUtil.toBufferedImage(bigAvatar), "png", new File(FilenameUtils.concat(projectService.getBigAvatarPathAsString(), fileName)));
            }

            // The repaint is requested only after both loops have finished, so readers such as
            // getUserAvatar see the complete new set rather than a half-written one.
            refreshUserAvatar();
        } catch (IOException e) {
            Logger LOG = ApplicationManager.getApplication().getService(LoggerService.class).getLogger();
            LOG.log(Level.SEVERE, "Error while creating avatar image variants ", e);
        }
    }

    /**
     * Renders the SVG at the given URL through Batik's PNGTranscoder into an in-memory PNG and
     * decodes those bytes back into a BufferedImage. Transcoding problems surface as
     * TranscoderException and I/O problems as IOException; downloadImageFromUrl catches both.
     */
    public static BufferedImage convertSVGToPNG(String url) throws IOException, TranscoderException {
        ByteArrayOutputStream resultByteStream = null;
        try {
            resultByteStream = new ByteArrayOutputStream();

            // A TranscoderInput built from a string is treated as a URI, so Batik fetches the
            // document itself and no separate download happens here.
            TranscoderInput transcoderInput = new TranscoderInput(url);
            TranscoderOutput transcoderOutput = new TranscoderOutput(resultByteStream);

            PNGTranscoder pngTranscoder = new PNGTranscoder();
            // Setting both width and height hints asks Batik for a 256 by 256 raster, which equals
            // the largest big-avatar variant produced later, 64 × 4.0 = 256 px.
            pngTranscoder.addTranscodingHint(SVGAbstractTranscoder.KEY_HEIGHT, 256f);
            pngTranscoder.addTranscodingHint(SVGAbstractTranscoder.KEY_WIDTH, 256f);

            pngTranscoder.transcode(transcoderInput, transcoderOutput);

            // The stream is flushed before its bytes are taken, so the decode step sees the whole
            // PNG that the transcoder wrote.
            resultByteStream.flush();
            // Decoding the PNG again gives the caller a BufferedImage it can draw on, as
            // addWhiteBgToSVG does next.
            return ImageIO.read(new ByteArrayInputStream(resultByteStream.toByteArray()));
        } finally {
            if(resultByteStream != null) {
                resultByteStream.close();
            }
        }
    }

    /**
     * Returns a new ARGB image of the same size with white painted underneath the source, so areas
     * the SVG leaves transparent come out white; the source image itself is not changed.
     */
    public static BufferedImage addWhiteBgToSVG(BufferedImage svg) {
        BufferedImage bufferedImage = new BufferedImage(svg.getWidth(), svg.getHeight(), BufferedImage.TYPE_INT_ARGB);

        Graphics graphics = bufferedImage.getGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0,0, bufferedImage.getWidth() - 1, bufferedImage.getHeight() - 1);
        // Drawing after the fill keeps the rendered SVG on top of the white background; reversing
        // these two steps would cover the picture.
        graphics.drawImage(svg, 0, 0, null);

        return bufferedImage;
    }

    /**
     * Builds the small avatar for display: for each scale it reads the saved variant file when
     * present, otherwise the bundled stub with the same stem from /icons/user-avatar-stub, and
     * crops each result to a circle. The returned image may mix real and stub variants when only
     * some files exist. On IOException the stack trace is printed and a 1 by 1 placeholder is
     * returned.
     */
    public static Image getUserAvatar() {
        try {
            PluginProjectService projectService = ApplicationManager.getApplication().getService(PluginProjectService.class);

            List<Image> variants = new ArrayList<>();
            // Iterating SCALE_VARIANTS_STRINGS keeps the variant order identical to
            // SCALE_VARIANTS, so index SCALE_DEFAULT_INDEX lands on the 1.png file.
            for(int i = 0; i < SCALE_VARIANTS_STRINGS.size(); i++) {
                String fileName = SCALE_VARIANTS_STRINGS.get(i) + ".png";
                // The existence test is done per stem, so a missing single scale falls back to its
                // stub while the other scales still show the real avatar.
                if(Files.exists(Path.of(projectService.getAvatarPathAsString() + fileName))) {
                    variants.add(createCircleImage(ImageIO.read(new File(projectService.getAvatarPathAsString() + fileName))));
                }
                else {
                    // The stub is read from the plugin classpath through ResourceUtil, with folder
                    // and file name given separately; it is cropped to a circle just like a real
                    // avatar.
                    variants.add(createCircleImage(ImageIO.read(ResourceUtil.getResourceAsStream(PluginImageUtil.class.getClassLoader(), "/icons/user-avatar-stub", fileName))));
                }
            }
            // With the real files present the base variant is the 30-pixel 1.png, so the avatar
            // lays out at 30 by 30 logical pixels.
            return new BaseMultiResolutionImage(SCALE_DEFAULT_INDEX, variants.toArray(new Image[0]));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returned only after an IOException while reading a variant, so callers always receive an
        // Image to draw rather than null.
        return new BufferedImage(1, 1, BufferedImage.TYPE_3BYTE_BGR);
    }

    /**
     * Same procedure as getUserAvatar, reading from the big-avatar directory and falling back to
     * /icons/user-big-avatar-stub; with real files present its base variant is the 64-pixel image.
     */
    public static Image getUserBigAvatar() {
        try {
            PluginProjectService projectService = ApplicationManager.getApplication().getService(PluginProjectService.class);

            List<Image> variants = new ArrayList<>();
            for(int i = 0; i < SCALE_VARIANTS_STRINGS.size(); i++) {
                String fileName = SCALE_VARIANTS_STRINGS.get(i) + ".png";
                if(Files.exists(Path.of(projectService.getBigAvatarPathAsString() + fileName))) {
                    variants.add(createCircleImage(ImageIO.read(new File(projectService.getBigAvatarPathAsString() + fileName))));
                }
                else {
                    variants.add(createCircleImage(ImageIO.read(ResourceUtil.getResourceAsStream(PluginImageUtil.class.getClassLoader(), "/icons/user-big-avatar-stub", fileName))));
                }
            }
            return new BaseMultiResolutionImage(SCALE_DEFAULT_INDEX, variants.toArray(new Image[0]));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Same 1 by 1 placeholder as the small avatar when any variant fails to decode.
        return new BufferedImage(1, 1, BufferedImage.TYPE_3BYTE_BGR);
    }

    /**
     * Delegates to UIRepaintService so components holding avatar images can reload and repaint
     * them; this method reads no files itself.
     */
    public static void refreshUserAvatar() {
        ApplicationManager.getApplication().getService(UIRepaintService.class).repaintUserAvatar();
    }

    /**
     * Draws a filled circle of diameter dotSize centered on a transparent width by height canvas,
     * then turns that canvas into scaled variants. Offsets use integer division: width 10, height
     * 10 and dotSize 4 give a top-left of (3, 3), and width 9 with dotSize 3 gives 4 − 1 = 3.
     * Variants above scale 1.0 are enlargements of this one raster, not circles drawn again at a
     * higher resolution.
     */
    public static Image createDotImage(int width, int height, Color color, int dotSize) {
        BufferedImage resultImage = ImageUtil.createImage(width, height, BufferedImage.TYPE_INT_ARGB);
        // The cast holds because the created image is a BufferedImage, whose getGraphics returns a
        // Graphics2D, which is needed for fill(Shape).
        Graphics2D graphics = (Graphics2D)resultImage.getGraphics();
        Ellipse2D.Double circle = new Ellipse2D.Double(width / 2 - dotSize / 2, height / 2 - dotSize / 2, dotSize, dotSize);

        graphics.setColor(color);
        graphics.fill(circle);
        // The graphics context is released before scaling; the canvas content is final at this
        // point.
        graphics.dispose();

        return getMultiResolutionImage(resultImage, width, height);
    }

    /**
     * Produces one scaled copy per SCALE_VARIANTS entry from a single source image and wraps them
     * with the 1.0 copy as base. Sizes are truncated rather than rounded: a base of 9 by 9 gives
     * (int) 6.75 = 6 at scale 0.75 and (int) 11.25 = 11 at scale 1.25.
     */
    public static Image getMultiResolutionImage(Image image, int baseWidth, int baseHeight) {
        List<Image> variants = new ArrayList<>();
        for(int i = 0; i < SCALE_VARIANTS.size(); i++) {
            double scale = SCALE_VARIANTS.get(i);
            variants.add(ImageUtil.scaleImage(image, (int)(baseWidth * scale), (int)(baseHeight * scale)));
        }
        return new BaseMultiResolutionImage(SCALE_DEFAULT_INDEX, variants.toArray(new Image[0]));
    }

    /**
     * Crops an image to a circle via ImageUtil.createCircleImage. A multi-resolution input is
     * handled variant by variant and rebuilt with the same base index, so each scale is cropped at
     * its own resolution; any other image is converted to a BufferedImage and cropped once.
     */
    public static Image createCircleImage(Image image) {
        if(image instanceof BaseMultiResolutionImage) {
            List<Image> circleImageVariants = new ArrayList<>();
            for(Image resolutionVariant : ((BaseMultiResolutionImage) image).getResolutionVariants()) {
                // Each variant is converted before cropping, because the platform cropper works on
                // BufferedImage input.
                circleImageVariants.add(ImageUtil.createCircleImage(ImageUtil.toBufferedImage(resolutionVariant)));
            }
            return new BaseMultiResolutionImage(SCALE_DEFAULT_INDEX, circleImageVariants.toArray(new Image[0]));
        } else {
            Images.TaskCard.getDarkMatter();
            return ImageUtil.createCircleImage(ImageUtil.toBufferedImage(image));
        }
    }

    /**
     * Builds the complete task-card teacher icon: teacher portrait, status badge in its
     * bottom-right corner and a five-star rating row below. The portrait uses the locked variant
     * when TaskStatus.isAvailableForUser reports the status as unavailable. The star offsets 3, 2
     * and 1 passed at the end are base-scale pixels that get scaled per variant.
     */
    public static BaseMultiResolutionImage getTaskCardTeacherImageWithStatusAndRating(Teacher teacher, TaskStatus taskStatus, double taskRating, PremiumRequired premiumRequired) {
        BaseMultiResolutionImage teacherImage = Images.TaskCard.getTeacher(teacher, !TaskStatus.isAvailableForUser(taskStatus));

        // A premium-gated task gets the DISABLED status when the stored profile has a premium
        // status that PremiumRequired.isSubscriptionAllowPremium rejects; a missing profile or
        // missing premium status keeps the original status. The portrait was already chosen from
        // the original status above, so this override changes only the badge.
        if(premiumRequired != null) {
            // The settings object is obtained as the registered PersistentStateComponent service
            // and cast to PropertiesPersistenceService to read the stored profile.
            PropertiesPersistenceService settings = (PropertiesPersistenceService) ApplicationManager.getApplication().getService(PersistentStateComponent.class);
            MeProfile meProfile = settings.getMeProfile();
            if (meProfile != null && meProfile.premiumStatus != null) {
                if (!PremiumRequired.isSubscriptionAllowPremium(meProfile.premiumStatus, premiumRequired)) {
                    taskStatus = TaskStatus.DISABLED;
                }
            }
        }

        // The badge is looked up from the possibly overridden status, not from the value the
        // caller passed.
        BaseMultiResolutionImage taskStatusImage = Images.TaskCard.getStatus(taskStatus);

        // The status badge is a light/dark pair, so the combiner returns a
        // PluginMultiResolutionImage whose two halves each hold portrait and badge; the star step
        // below keeps that split.
        BaseMultiResolutionImage teacherAndStatusImage = (BaseMultiResolutionImage)combineTeacherAndStatusImages(teacherImage, taskStatusImage);
        return addRatingStarsToMultiResolutionImage(teacherAndStatusImage, taskRating, 3, 2, 1);
    }

    /**
     * Overlays a status badge on a teacher image, aligned to the bottom-right corner, at three
     * levels: a light/dark badge pair is split and each half combined separately; two
     * multi-resolution images are combined variant by variant; two plain images are composited
     * into a new ARGB image the size of the teacher image.
     */
    public static Image combineTeacherAndStatusImages(Image teacherImage, Image statusImage) {
        // The teacher side is not split here: the same teacher image is paired with both the light
        // badge and the dark badge.
        if(statusImage instanceof PluginMultiResolutionImage) {
            PluginMultiResolutionImage pluginStatusImage = (PluginMultiResolutionImage) statusImage;
            Image light = combineTeacherAndStatusImages(teacherImage, pluginStatusImage.getDefaultImg());
            Image dark = combineTeacherAndStatusImages(teacherImage, pluginStatusImage.getDarkImg());
            // If either half comes back not multi-resolution, no pair is built and control falls
            // through to the variant loop below, using the pair itself as the status image.
            if(light instanceof BaseMultiResolutionImage && dark instanceof BaseMultiResolutionImage) {
                return new PluginMultiResolutionImage(
                        SCALE_DEFAULT_INDEX,
                        (BaseMultiResolutionImage)light,
                        (BaseMultiResolutionImage)dark);
            }
        }

        // Variants are paired by index, so the status image needs at least as many variants as the
        // teacher image; images from the resource loader hold one per SCALE_VARIANTS entry in the
        // same order.
        if(teacherImage instanceof BaseMultiResolutionImage && statusImage instanceof BaseMultiResolutionImage) {
            List<Image> teacherImageVariants = ((BaseMultiResolutionImage) teacherImage).getResolutionVariants();
            List<Image> statusImageVariants = ((BaseMultiResolutionImage) statusImage).getResolutionVariants();
            List<Image> resultVariants = new ArrayList<>();

            for(int i = 0; i < teacherImageVariants.size(); i++) {
                // Each pair reaches the plain-image branch below, since resolution variants are
                // plain images.
                resultVariants.add(combineTeacherAndStatusImages(teacherImageVariants.get(i), statusImageVariants.get(i)));
            }

            return new BaseMultiResolutionImage(SCALE_DEFAULT_INDEX, resultVariants.toArray(new Image[0]));
        }

        // Conversion gives pixel sizes to compute with and a raster that drawImage can paint
        // without an observer.
        BufferedImage teacherBufferedImage = ImageUtil.toBufferedImage(teacherImage);
        BufferedImage statusBufferedImage = ImageUtil.toBufferedImage(statusImage);

        // The result keeps the teacher's size; a badge larger than the teacher gets negative
        // coordinates and is cut off at the top-left.
        BufferedImage resultImage = new BufferedImage(teacherBufferedImage.getWidth(), teacherBufferedImage.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics graphics = resultImage.getGraphics();

        // Bottom-right alignment: a 60 by 60 teacher with a 16 by 16 badge places the badge at
        // (44, 44).
        int statusImgX = teacherBufferedImage.getWidth() - statusBufferedImage.getWidth();
        int statusImgY = teacherBufferedImage.getHeight() - statusBufferedImage.getHeight();

        // The teacher is drawn first so the badge covers it where the two overlap.
        graphics.drawImage(teacherBufferedImage, 0, 0, null);
        graphics.drawImage(statusBufferedImage, statusImgX, statusImgY, null);

        graphics.dispose();
        return resultImage;
    }

    /**
     * Appends a five-star rating row below every variant of the given image. A light/dark pair is
     * processed half by half and rebuilt as a pair; otherwise the three star sets are fetched once
     * and each of the SCALE_VARIANTS.size() variants is composed with offsets and gap scaled from
     * base pixels. Every input, star sets included, must therefore hold at least that many
     * variants in scale order.
     */
    public static BaseMultiResolutionImage addRatingStarsToMultiResolutionImage(
                                                BaseMultiResolutionImage teacherImage,
                                                double rating,
                                                int starsOffsetX,
                                                int starsOffsetY,
                                                int starsInterval) {
        if(teacherImage instanceof PluginMultiResolutionImage) {
            PluginMultiResolutionImage pluginTeacherImage = (PluginMultiResolutionImage) teacherImage;
            BaseMultiResolutionImage light = addRatingStarsToMultiResolutionImage(
                    pluginTeacherImage.getDefaultImg(),
                    rating,
                    starsOffsetX,
                    starsOffsetY,
                    starsInterval
            );
            BaseMultiResolutionImage dark = addRatingStarsToMultiResolutionImage(
                    pluginTeacherImage.getDarkImg(),
                    rating,
                    starsOffsetX,
                    starsOffsetY,
                    starsInterval
            );
            // Both halves get the same rating and offsets, so light and dark cards differ only in
            // their portrait and badge pixels.
            return new PluginMultiResolutionImage(SCALE_DEFAULT_INDEX, light, dark);
        }

        // Star sets come from the shared task-card cache, so repeated cards reuse the same star
        // bitmaps.
        BaseMultiResolutionImage nonFilledStar = Images.TaskCard.getNonFilledStar();
        BaseMultiResolutionImage filledStar = Images.TaskCard.getFilledStar();
        BaseMultiResolutionImage halfFilledStar = Images.TaskCard.getHalfFilledStar();

        List<Image> resultVariants = new ArrayList<>();
        // Offsets are scaled with Math.round: at 1.5 the x offset 3 becomes round(4.5) = 5, the y
        // offset 2 becomes 3 and the interval 1 becomes round(1.5) = 2; at 0.5 they become 2, 1
        // and 1.
        for(int i = 0; i < SCALE_VARIANTS.size(); i++) {
            resultVariants.add(
                    getRatingStarsWithCard(
                            teacherImage.getResolutionVariants().get(i),
                            nonFilledStar.getResolutionVariants().get(i),
                            filledStar.getResolutionVariants().get(i),
                            halfFilledStar.getResolutionVariants().get(i),
                            rating,
                            (int)Math.round(starsOffsetX * SCALE_VARIANTS.get(i)),
                            (int)Math.round(starsOffsetY * SCALE_VARIANTS.get(i)),
                            (int)Math.round(starsInterval * SCALE_VARIANTS.get(i))
                    )
            );
        }

        // The rebuilt image keeps SCALE_DEFAULT_INDEX as base, so its logical size is the 1.0 card
        // plus its star row.
        return new BaseMultiResolutionImage(SCALE_DEFAULT_INDEX, resultVariants.toArray(new Image[0]));
    }

    /**
     * Renders one variant: a transparent strip as wide as the teacher image and as tall as a
     * filled star plus starsOffsetY holds five stars, and the final image stacks the teacher on
     * top with the strip directly below.
     */
    private static Image getRatingStarsWithCard(
            Image teacherImage,
            Image nonFilledStar,
            Image filledStar,
            Image halfFilledStar,
            double rating,
            int starsOffsetX,
            int starsOffsetY,
            int starsInterval) {

        BufferedImage bufferedTeacherImage = ImageUtil.toBufferedImage(teacherImage);
        BufferedImage nonFilledStarImage = ImageUtil.toBufferedImage(nonFilledStar);
        BufferedImage filledStarImage = ImageUtil.toBufferedImage(filledStar);
        BufferedImage halfFilledStarImage = ImageUtil.toBufferedImage(halfFilledStar);

        // The strip height uses the filled star only; empty or half stars taller than it would be
        // cut at the strip's bottom edge.
        BufferedImage ratingImage = new BufferedImage(bufferedTeacherImage.getWidth(), filledStarImage.getHeight() + starsOffsetY, BufferedImage.TYPE_INT_ARGB);

        Graphics ratingImageGraphics = ratingImage.getGraphics();
        // Drawing starts starsOffsetX from the left and starsOffsetY from the top of the strip, so
        // the y offset is also the gap between card and stars.
        int positionX = 0;
        positionX += starsOffsetX;
        int positionY = 0;
        positionY += starsOffsetY;
        BufferedImage starImage;
        // Each pass uses up one point of rating: 1 or more left draws a full star, 0 or less an
        // empty one, anything in between a half star. Rating 3.4 gives full, full, full, half (0.4
        // left) and empty (−0.6); 3.0 gives three full then two empty; even 0.1 left shows a half
        // star; values above 5 draw five full stars.
        for(int i = 0; i < 5; i++) {
            if(rating >= 1d) {
                starImage = filledStarImage;
            } else if(rating <= 0d) {
                starImage = nonFilledStarImage;
            } else {
                starImage = halfFilledStarImage;
            }
            ratingImageGraphics.drawImage(starImage, positionX, positionY, null);
            // rating is a local copy of the parameter, so this subtraction does not reach the
            // caller or the next variant's call.
            rating -= 1d;

            // Advances by the width of the star just drawn plus the gap; stars that run past the
            // teacher width are cut off by the strip's edge.
            positionX += starImage.getWidth() + starsInterval;
        }
        ratingImageGraphics.dispose();


        // Final height = teacher height + filled-star height + starsOffsetY, which is exactly the
        // teacher plus the strip.
        BufferedImage resultImage = new BufferedImage(
                bufferedTeacherImage.getWidth(),
                bufferedTeacherImage.getHeight() + filledStarImage.getHeight() + starsOffsetY,
                BufferedImage.TYPE_INT_ARGB);

        Graphics graphics = resultImage.getGraphics();

        // The strip goes at y equal to the teacher height, so the stars begin starsOffsetY below
        // the bottom of the card.
        graphics.drawImage(teacherImage, 0, 0, null);
        graphics.drawImage(ratingImage, 0, bufferedTeacherImage.getHeight(), null);

        graphics.dispose();
        return resultImage;
    }

    /**
     * Returns the cached task-card complexity label; FUTURE maps to the epic image, and any value
     * without its own case to the medium image.
     */
    public static Image getComplexityLabelMultiResolutionImage(Complexity complexity) {
        return Images.TaskCard.getComplexity(complexity);
    }

    /**
     * The task-card and task-preview accessors below hand out the cached objects themselves, so
     * repeated calls return the same instance.
     */
    public static Image getDarkMatterTaskCard() {
        return Images.TaskCard.getDarkMatter();
    }

    public static Image getTaskImgTaskCard() {
        return Images.TaskCard.getTask();
    }

    /**
     * Preview images come from /icons/task_preview and have their own cache, separate from the
     * task-card images even where file names match.
     */
    public static Image getTaskPreviewDarkMatter() {
        return Images.TaskPreview.getDarkMatter();
    }

    public static Image getTaskPreviewAverageAttempts() {
        return Images.TaskPreview.getAverageAttempts();
    }

    public static Image getTaskPreviewTeacher(Teacher teacher) {
        return Images.TaskPreview.getTeacher(teacher);
    }

    /**
     * Preview status badges are light/dark pairs selected by the same status mapping as on the
     * task card.
     */
    public static Image getTaskPreviewStatus(TaskStatus status) {
        return Images.TaskPreview.getStatus(status);
    }

    public static Image getTaskPreviewTask() {
        return Images.TaskPreview.getTask();
    }

    /**
     * Returns the north-panel task icon as a light/dark pair without any badge.
     */
    public static Image getTaskNorthPanelIcon() {
        return Images.NorthPanel.getTask();
    }

    /**
     * Builds the north-panel task icon with a status badge: the light task icon is composed with
     * the light badge and the dark icon with the dark badge, and the two results are paired again.
     */
    public static Image getTaskWithStatusNorthPanelIcon(TaskStatus status) {
        PluginMultiResolutionImage taskImg = Images.NorthPanel.getTask();
        PluginMultiResolutionImage statusImg = Images.NorthPanel.getStatus(status);
        // The casts hold because both halves come from the resource loader as multi-resolution
        // images, which sends combineTaskAndStatusImages through its variant-by-variant branch.
        BaseMultiResolutionImage combinedLight = (BaseMultiResolutionImage)combineTaskAndStatusImages(taskImg.getDefaultImg(), statusImg.getDefaultImg());
        BaseMultiResolutionImage combinedDark = (BaseMultiResolutionImage)combineTaskAndStatusImages(taskImg.getDarkImg(), statusImg.getDarkImg());
        return new PluginMultiResolutionImage(
                SCALE_DEFAULT_INDEX,
                combinedLight,
                combinedDark
        );
    }

    /**
     * Overlays a status badge on a task icon on a canvas enlarged so the badge hangs past the
     * icon's bottom-right corner instead of sitting entirely inside it. Multi-resolution inputs
     * are combined variant by variant, paired by index; plain inputs are composited directly.
     */
    public static Image combineTaskAndStatusImages(Image taskImage, Image statusImage) {
        if(taskImage instanceof BaseMultiResolutionImage && statusImage instanceof BaseMultiResolutionImage) {
            List<Image> teacherImageVariants = ((BaseMultiResolutionImage) taskImage).getResolutionVariants();
            List<Image> statusImageVariants = ((BaseMultiResolutionImage) statusImage).getResolutionVariants();
            List<Image> resultVariants = new ArrayList<>();

            for(int i = 0; i < teacherImageVariants.size(); i++) {
                resultVariants.add(combineTaskAndStatusImages(teacherImageVariants.get(i), statusImageVariants.get(i)));
            }

            return new BaseMultiResolutionImage(SCALE_DEFAULT_INDEX, resultVariants.toArray(new Image[0]));
        }

        BufferedImage taskBufferedImage = ImageUtil.toBufferedImage(taskImage);
        BufferedImage statusBufferedImage = ImageUtil.toBufferedImage(statusImage);

        // Canvas growth is a fraction of the badge size: 37.5% of its width and 18.75% of its
        // height. A 24 by 24 icon with a 16 by 16 badge gives deltas 6 and 3, a 30 by 27 canvas
        // and the badge at (14, 11).
        int xDelta = (int)Math.round(statusBufferedImage.getWidth() * 0.375);
        int yDelta = (int)Math.round(statusBufferedImage.getHeight() * 0.1875);
        BufferedImage resultImage = new BufferedImage(
                taskBufferedImage.getWidth() + xDelta,
                taskBufferedImage.getHeight() + yDelta,
                BufferedImage.TYPE_INT_ARGB
        );

        Graphics graphics = resultImage.getGraphics();

        // Positions are measured from the enlarged canvas, not from the task icon, which is what
        // makes the badge overhang.
        int statusImgX = resultImage.getWidth() - statusBufferedImage.getWidth();
        int statusImgY = resultImage.getHeight() - statusBufferedImage.getHeight();

        // Task icon first and badge second, so the badge covers the overlapping corner.
        graphics.drawImage(taskBufferedImage, 0, 0, null);
        graphics.drawImage(statusBufferedImage, statusImgX, statusImgY, null);

        graphics.dispose();

        return resultImage;
    }

    /**
     * North-panel button images are returned as light/dark pairs, leaving the choice between the
     * halves to the component that draws them.
     */
    public static Image getValidateButton() {
        return Images.NorthPanel.getValidate();
    }

    public static Image getCorrectButton() {
        return Images.NorthPanel.getCorrect();
    }

    public static Image getHelpButton() {
        return Images.NorthPanel.getHelp();
    }

    public static Image getRunButton() {
        return Images.NorthPanel.getRun();
    }

    public static Image getDebugButton() {
        return Images.NorthPanel.getDebug();
    }

    public static Image getAnalyzeButton() {
        return Images.NorthPanel.getAnalyze();
    }

    public static Image getPublishButton() {
        return Images.NorthPanel.getPublish();
    }

    public static Image getChangeTaskButton() {
        return Images.NorthPanel.getChangeTask();
    }

    /**
     * The day/night toggle background and knob are light/dark pairs, while the moon, sun and logo
     * images below are single multi-resolution sets.
     */
    public static Image getDayNightToggleButtonBg() {
        return Images.NorthPanel.getToggleButtonBg();
    }

    public static Image getDayNightToggleButton() {
        return Images.NorthPanel.getToggleButton();
    }

    public static Image getDayNightToggleButtonMoon() {
        return Images.NorthPanel.getMoon();
    }

    public static Image getDayNightToggleButtonSun() {
        return Images.NorthPanel.getSun();
    }

    public static Image getNorthPanelLogo() {
        return Images.NorthPanel.getLogo();
    }

    /**
     * Settings images come from their own cache; the false background, dropdown background and
     * arrow are light/dark pairs, while the toggle knob and true background are single sets.
     */
    public static Image getSettingsToggleButton() {
        return Images.Settings.getToggleButton();
    }

    public static Image getSettingsToggleTrueBg() {
        return Images.Settings.getTrueBg();
    }

    public static Image getSettingsToggleFalseBg() {
        return Images.Settings.getFalseBg();
    }

    public static Image getSettingsDropdownBg() {
        return Images.Settings.getDropdownBg();
    }

    public static Image getSettingsDropdownArrow() {
        return Images.Settings.getDropdownArrow();
    }

    public static Image getSettingsScoreImage() {
        return Images.Settings.getScore();
    }

    /**
     * Maps a premium status to its badge: null, FREE and UNKNOWN share the no-subscription image,
     * the three mentor values listed together share the premium-mentor image, and any status
     * without its own case gets the generic premium badge.
     */
    public static Image getSettingsSubscription(MePremiumStatus premiumStatus) {
        if(premiumStatus == null) return Images.Settings.getNoSubscription();
        switch (premiumStatus) {
            case FREE -> {
                return Images.Settings.getNoSubscription();
            }
            case PREMIUM_PRO -> {
                return Images.Settings.getPremiumPro();
            }
            case PREMIUM_MENTOR_PRO -> {
                return Images.Settings.getMentorPro();
            }
            case JR15_PREMIUM_MENTOR_PLUS, JR15_PREMIUM_MENTOR, PREMIUM_MENTOR -> {
                return Images.Settings.getPremiumMentor();
            }
            case PREMIUM_UNIV_BASE -> {
                return Images.Settings.getUniversityBase();
            }
            case PREMIUM_UNIV_STANDARD -> {
                return Images.Settings.getUniversityStandard();
            }
            case PREMIUM_UNIV_PRO -> {
                return Images.Settings.getUniversityPro();
            }
            case UNKNOWN -> {
                return Images.Settings.getNoSubscription();
            }
            default -> {
                return Images.Settings.getPremium();
            }
        }
    }

    public static Image getSettingsDarkMatter() {
        return Images.Settings.getDarkMatter();
    }

    public static Image getSettingsUnread() {
        return Images.Settings.getUnread();
    }

    public static Image getSettingsOptions() {
        return Images.Settings.getOptions();
    }

    /**
     * Task-solved images; close and professor are light/dark pairs, the other four are single
     * multi-resolution sets.
     */
    public static Image getTaskSolvedAttempts() {
        return Images.TaskSolved.getAttempts();
    }

    public static Image getTaskSolvedAverageNumber() {
        return Images.TaskSolved.getAverageNumber();
    }

    public static Image getTaskSolvedBetterThan() {
        return Images.TaskSolved.getBetterThan();
    }

    public static Image getTaskSolvedDarkMatter() {
        return Images.TaskSolved.getDarkMatter();
    }

    public static Image getTaskSolvedClose() {
        return Images.TaskSolved.getClose();
    }

    public static Image getTaskSolvedProfessor() {
        return Images.TaskSolved.getProfessor();
    }

    /**
     * Login images are single multi-resolution sets with no dark variant.
     */
    public static Image getLoginEye() {
        return Images.Login.getEye();
    }

    public static Image getLoginLogo() { return Images.Login.getLogo(); }

    /**
     * Validation icons; the requirement variants are read from a requirement subfolder inside the
     * failed and success folders.
     */
    public static Image getValidationFailed() {
        return Images.Validation.getFailed();
    }

    public static Image getValidationRequirementFailed() {
        return Images.Validation.getRequirementFailed();
    }

    public static Image getValidationSuccess() {
        return Images.Validation.getSuccess();
    }

    public static Image getValidationRequirementSuccess() {
        return Images.Validation.getRequirementSuccess();
    }

    /**
     * Tree-view icons, each a light/dark pair.
     */
    public static Image getTreeViewExpanded() {
        return Images.TreeView.getExpanded();
    }

    public static Image getTreeViewCollapsed() {
        return Images.TreeView.getCollapsed();
    }

    public static Image getTreeViewDirectory() {
        return Images.TreeView.getDirectory();
    }

    /**
     * Help-panel icons, each a light/dark pair.
     */
    public static Image getHelp() {
        return Images.Help.getHelp();
    }

    public static Image getForum() {
        return Images.Help.getForum();
    }

    public static Image getReset() {
        return Images.Help.getReset();
    }

    /**
     * Action icons are single PNGs, not scale sets. The light or dark file is picked from
     * JBColor.isBright() on every call, so a theme switch takes effect on the next call, and both
     * versions stay cached once used.
     */
    public static Image getAnalyzeAction() {
        return (JBColor.isBright()) ? Images.Actions.getAnalyze() : Images.Actions.getAnalyzeDark();
    }

    public static Image getChangeTaskAction() {
        return (JBColor.isBright()) ? Images.Actions.getChangeTask() : Images.Actions.getChangeTaskDark();
    }

    public static Image getCorrectAction() {
        return (JBColor.isBright()) ? Images.Actions.getCorrect() : Images.Actions.getCorrectDark();
    }

    public static Image getHelpAction() {
        return (JBColor.isBright()) ? Images.Actions.getHelp() : Images.Actions.getHelpDark();
    }

    public static Image getPublishAction() {
        return (JBColor.isBright()) ? Images.Actions.getPublish() : Images.Actions.getPublishDark();
    }

    public static Image getSettingsAction() {
        return (JBColor.isBright()) ? Images.Actions.getSettings() : Images.Actions.getSettingsDark();
    }

    public static Image getValidateAction() {
        return (JBColor.isBright()) ? Images.Actions.getValidate() : Images.Actions.getValidateDark();
    }

    /**
     * Holder for lazily loaded bundled images, grouped by UI area with one nested class per
     * resource folder. Each getter checks its static field, loads on first use and returns the
     * cached object afterwards; the fields are plain statics without locking, so two threads
     * arriving first at once may each load a copy before one of them is kept.
     */
    private static class Images
    {
        /**
         * Task-card images under /icons/task_card: status badges are light/dark pairs, while
         * stars, complexity labels, the task image and each teacher portrait, normal and locked,
         * are single multi-resolution sets.
         */
        private static class TaskCard
        {
            private static final String PATH = "/icons/task_card";
            /**
             * Each cache field starts null, and null means not loaded yet, which is the test every
             * getter makes before reading resources.
             */
            private static BaseMultiResolutionImage darkMatter = null;
            private static PluginMultiResolutionImage statusOpened = null;
            private static PluginMultiResolutionImage statusInProgress = null;
            private static PluginMultiResolutionImage statusDone = null;
            private static PluginMultiResolutionImage statusLocked = null;
            private static BaseMultiResolutionImage filledStar = null;
            private static BaseMultiResolutionImage halfFilledStar = null;
            private static BaseMultiResolutionImage nonFilledStar = null;
            private static BaseMultiResolutionImage task = null;
            private static BaseMultiResolutionImage complexityEasy = null;
            private static BaseMultiResolutionImage complexityMedium = null;
            private static BaseMultiResolutionImage complexityHard = null;
            private static BaseMultiResolutionImage complexityEpic = null;
            private static BaseMultiResolutionImage amigo = null;
            private static BaseMultiResolutionImage diego = null;
            private static BaseMultiResolutionImage elly = null;
            private static BaseMultiResolutionImage julio = null;
            private static BaseMultiResolutionImage kim = null;
            private static BaseMultiResolutionImage professor = null;
            private static BaseMultiResolutionImage risha = null;
            private static BaseMultiResolutionImage zapp = null;
            private static BaseMultiResolutionImage zoidberg = null;
            /**
             * Locked portraits come from teacher/locked and are used when the task is not
             * available to the user.
             */
            private static BaseMultiResolutionImage amigoLocked = null;
            private static BaseMultiResolutionImage diegoLocked = null;
            private static BaseMultiResolutionImage ellyLocked = null;
            private static BaseMultiResolutionImage julioLocked = null;
            private static BaseMultiResolutionImage kimLocked = null;
            private static BaseMultiResolutionImage professorLocked = null;
            private static BaseMultiResolutionImage rishaLocked = null;
            private static BaseMultiResolutionImage zappLocked = null;
            private static BaseMultiResolutionImage zoidbergLocked = null;

            public static BaseMultiResolutionImage getDarkMatter() {
                if(darkMatter == null) {
                    darkMatter = getMultiResolutionImage(PATH + "/dark_matter");
                }
                return darkMatter;
            }

            /**
             * ASSIGNED shows the opened badge and both SOLVED and SOLVED_FINAL the done badge;
             * every other status, DISABLED included, falls to the locked badge.
             */
            public static BaseMultiResolutionImage getStatus(final TaskStatus taskStatus) {
                return switch (taskStatus) {
                    case ASSIGNED -> getStatusOpened();
                    case IN_PROGRESS -> getStatusInProgress();
                    case SOLVED, SOLVED_FINAL -> getStatusDone();
                    default -> getStatusLocked();
                };
            }

            /**
             * Light and dark badge sets are loaded together and kept as one
             * PluginMultiResolutionImage with the same base index as the rest.
             */
            private static BaseMultiResolutionImage getStatusOpened() {
                if(statusOpened == null) {
                    BaseMultiResolutionImage light = getMultiResolutionImage(PATH + "/status/opened/light");
                    BaseMultiResolutionImage dark = getMultiResolutionImage(PATH + "/status/opened/dark");
                    statusOpened = new PluginMultiResolutionImage(SCALE_DEFAULT_INDEX, light,  dark);
                }
                return statusOpened;
            }

            private static BaseMultiResolutionImage getStatusInProgress() {
                if(statusInProgress == null) {
                    BaseMultiResolutionImage light = getMultiResolutionImage(PATH + "/status/in_progress/light");
                    BaseMultiResolutionImage dark = getMultiResolutionImage(PATH + "/status/in_progress/dark");
                    statusInProgress = new PluginMultiResolutionImage(SCALE_DEFAULT_INDEX, light,  dark);
                }
                return statusInProgress;
            }

            private static BaseMultiResolutionImage getStatusDone() {
                if(statusDone == null) {
                    BaseMultiResolutionImage light = getMultiResolutionImage(PATH + "/status/done/light");
                    BaseMultiResolutionImage dark = getMultiResolutionImage(PATH + "/status/done/dark");
                    statusDone = new PluginMultiResolutionImage(SCALE_DEFAULT_INDEX, light,  dark);
                }
                return statusDone;
            }

            private static BaseMultiResolutionImage getStatusLocked() {
                if(statusLocked == null) {
                    BaseMultiResolutionImage light = getMultiResolutionImage(PATH + "/status/locked/light");
                    BaseMultiResolutionImage dark = getMultiResolutionImage(PATH + "/status/locked/dark");
                    statusLocked = new PluginMultiResolutionImage(SCALE_DEFAULT_INDEX, light,  dark);
                }
                return statusLocked;
            }

            /**
             * Star images are shared by every rating row; their variant order must match
             * SCALE_VARIANTS because the rating code picks them position by position.
             */
            public static BaseMultiResolutionImage getFilledStar() {
                if(filledStar == null) {
                    filledStar = getMultiResolutionImage(PATH + "/star/filled");
                }
                return filledStar;
            }

            public static BaseMultiResolutionImage getHalfFilledStar() {
                if(halfFilledStar == null) {
                    halfFilledStar = getMultiResolutionImage(PATH + "/star/half_filled");
                }
                return halfFilledStar;
            }

            public static BaseMultiResolutionImage getNonFilledStar() {
                if(nonFilledStar == null) {
                    nonFilledStar = getMultiResolutionImage(PATH + "/star/non_filled");
                }
                return nonFilledStar;
            }

            public static BaseMultiResolutionImage getTask() {
                if(task == null) {
                    task = getMultiResolutionImage(PATH + "/task");
                }
                return task;
            }

            public static BaseMultiResolutionImage getComplexity(Complexity complexity) {
                return switch (complexity) {
                    case EASY -> getComplexityEasy();
                    case MEDIUM -> getComplexityMedium();
                    case HARD -> getComplexityHard();
                    case FUTURE -> getComplexityEpic();
                    default -> getComplexityMedium();
                };
            }

            private static BaseMultiResolutionImage getComplexityEasy() {
                if(complexityEasy == null) {
                    complexityEasy = getMultiResolutionImage(PATH + "/complexity/easy");
                }
                return complexityEasy;
            }

            private static BaseMultiResolutionImage getComplexityMedium() {
                if(complexityMedium == null) {
                    complexityMedium = getMultiResolutionImage(PATH + "/complexity/medium");
                }
                return complexityMedium;
            }

            private static BaseMultiResolutionImage getComplexityHard() {
                if(complexityHard == null) {
                    complexityHard = getMultiResolutionImage(PATH + "/complexity/hard");
                }
                return complexityHard;
            }

            private static BaseMultiResolutionImage getComplexityEpic() {
                if(complexityEpic == null) {
                    complexityEpic = getMultiResolutionImage(PATH + "/complexity/epic");
                }
                return complexityEpic;
            }

            /**
             * Enum constants map to resource folders whose names differ, for example BENDER loads
             * teacher/diego and FRY loads teacher/julio; unlisted constants fall back to the amigo
             * images. isLocked selects between the normal and the locked folder for the same
             * teacher.
             */
            public static BaseMultiResolutionImage getTeacher(Teacher teacher, boolean isLocked) {
                return switch (teacher) {
                    case ZAPP -> isLocked ? getZappLocked() : getZapp();
                    case AMIGO -> isLocked ? getAmigoLocked() : getAmigo();
                    case BENDER -> isLocked ? getDiegoLocked() : getDiego();
                    case HERMES -> isLocked ? getRishaLocked() : getRisha();
                    case LEELA -> isLocked ? getEllyLocked() : getElly();
                    case ZOIDBERG -> isLocked ? getZoidbergLocked() : getZoidberg();
                    case FRY -> isLocked ? getJulioLocked() : getJulio();
                    case EMY -> isLocked ? getKimLocked() : getKim();
                    case PROFESSOR -> isLocked ? getProfessorLocked() : getProfessor();
                    default -> isLocked ? getAmigoLocked() : getAmigo();
                };
            }

            private static BaseMultiResolutionImage getAmigo() {
                if(amigo == null) {
                    amigo = getMultiResolutionImage(PATH + "/teacher/amigo");
                }
                return amigo;
            }

            private static BaseMultiResolutionImage getDiego() {
                if(diego == null) {
                    diego = getMultiResolutionImage(PATH + "/teacher/diego");
                }
                return diego;
            }

            private static BaseMultiResolutionImage getElly() {
                if(elly == null) {
                    elly = getMultiResolutionImage(PATH + "/teacher/elly");
                }
                return elly;
            }

            private static BaseMultiResolutionImage getJulio() {
                if(julio == null) {
                    julio = getMultiResolutionImage(PATH + "/teacher/julio");
                }
                return julio;
            }

            private static BaseMultiResolutionImage getKim() {
                if(kim == null) {
                    kim = getMultiResolutionImage(PATH + "/teacher/kim");
                }
                return kim;
            }

            private static BaseMultiResolutionImage getProfessor() {
                if(professor == null) {
                    professor = getMultiResolutionImage(PATH + "/teacher/professor");
                }
                return professor;
            }

            private static BaseMultiResolutionImage getRisha() {
                if(risha == null) {
                    risha = getMultiResolutionImage(PATH + "/teacher/risha");
                }
                return risha;
            }

            private static BaseMultiResolutionImage getZapp() {
                if(zapp == null) {
                    zapp = getMultiResolutionImage(PATH + "/teacher/zapp");
                }
                return zapp;
            }

            private static BaseMultiResolutionImage getZoidberg() {
                if(zoidberg == null) {
                    zoidberg = getMultiResolutionImage(PATH + "/teacher/zoidberg");
                }
                return zoidberg;
            }

            private static BaseMultiResolutionImage getAmigoLocked() {
                if(amigoLocked == null) {
                    amigoLocked = getMultiResolutionImage(PATH + "/teacher/locked/amigo");
                }
                return amigoLocked;
            }

            private static BaseMultiResolutionImage getDiegoLocked() {
                if(diegoLocked == null) {
                    diegoLocked = getMultiResolutionImage(PATH + "/teacher/locked/diego");
                }
                return diegoLocked;
            }

            private static BaseMultiResolutionImage getEllyLocked() {
                if(ellyLocked == null) {
                    ellyLocked = getMultiResolutionImage(PATH + "/teacher/locked/elly");
                }
                return ellyLocked;
            }

            private static BaseMultiResolutionImage getJulioLocked() {
                if(julioLocked == null) {
                    julioLocked = getMultiResolutionImage(PATH + "/teacher/locked/julio");
                }
                return julioLocked;
            }

            private static BaseMultiResolutionImage getKimLocked() {
                if(kimLocked == null) {
                    kimLocked = getMultiResolutionImage(PATH + "/teacher/locked/kim");
                }
                return kimLocked;
            }

            private static BaseMultiResolutionImage getProfessorLocked() {
                if(professorLocked == null) {
                    professorLocked = getMultiResolutionImage(PATH + "/teacher/locked/professor");
                }
                return professorLocked;
            }

            private static BaseMultiResolutionImage getRishaLocked() {
                if(rishaLocked == null) {
                    rishaLocked = getMultiResolutionImage(PATH + "/teacher/locked/risha");
                }
                return rishaLocked;
            }

            private static BaseMultiResolutionImage getZappLocked() {
                if(zappLocked == null) {
                    zappLocked = getMultiResolutionImage(PATH + "/teacher/locked/zapp");
                }
                return zappLocked;
            }

            private static BaseMultiResolutionImage getZoidbergLocked() {
                if(zoidbergLocked == null) {
                    zoidbergLocked = getMultiResolutionImage(PATH + "/teacher/locked/zoidberg");
                }
                return zoidbergLocked;
            }
        }

        /**
         * Task-preview images under /icons/task_preview, laid out like the task-card set but
         * without stars or locked portraits.
         */
        private static class TaskPreview
        {
            private static final String PATH = "/icons/task_preview";
            private static BaseMultiResolutionImage darkMatter = null;
            private static BaseMultiResolutionImage averageAttempts = null;
            private static PluginMultiResolutionImage statusOpened = null;
            private static PluginMultiResolutionImage statusInProgress = null;
            private static PluginMultiResolutionImage statusDone = null;
            private static PluginMultiResolutionImage statusLocked = null;
            private static BaseMultiResolutionImage task = null;
            private static BaseMultiResolutionImage complexityEasy = null;
            private static BaseMultiResolutionImage complexityMedium = null;
            private static BaseMultiResolutionImage complexityHard = null;
            private static BaseMultiResolutionImage complexityEpic = null;
            private static BaseMultiResolutionImage amigo = null;
            private static BaseMultiResolutionImage diego = null;
            private static BaseMultiResolutionImage elly = null;
            private static BaseMultiResolutionImage julio = null;
            private static BaseMultiResolutionImage kim = null;
            private static BaseMultiResolutionImage professor = null;
            private static BaseMultiResolutionImage risha = null;
            private static BaseMultiResolutionImage zapp = null;
            private static BaseMultiResolutionImage zoidberg = null;

            public static BaseMultiResolutionImage getDarkMatter() {
                if(darkMatter == null) {
                    darkMatter = getMultiResolutionImage(PATH + "/dark_matter");
                }
                return darkMatter;
            }

            public static BaseMultiResolutionImage getAverageAttempts() {
                if(averageAttempts == null) {
                    averageAttempts = getMultiResolutionImage(PATH + "/average_attempts");
                }
                return averageAttempts;
            }

            public static BaseMultiResolutionImage getStatus(final TaskStatus taskStatus) {
                return switch (taskStatus) {
                    case ASSIGNED -> getStatusOpened();
                    case IN_PROGRESS -> getStatusInProgress();
                    case SOLVED, SOLVED_FINAL -> getStatusDone();
                    default -> getStatusLocked();
                };
            }

            private static BaseMultiResolutionImage getStatusOpened() {
                if(statusOpened == null) {
                    BaseMultiResolutionImage light = getMultiResolutionImage(PATH + "/status/opened/light");
                    BaseMultiResolutionImage dark = getMultiResolutionImage(PATH + "/status/opened/dark");
                    statusOpened = new PluginMultiResolutionImage(SCALE_DEFAULT_INDEX, light,  dark);
                }
                return statusOpened;
            }

            private static BaseMultiResolutionImage getStatusInProgress() {
                if(statusInProgress == null) {
                    BaseMultiResolutionImage light = getMultiResolutionImage(PATH + "/status/in_progress/light");
                    BaseMultiResolutionImage dark = getMultiResolutionImage(PATH + "/status/in_progress/dark");
                    statusInProgress = new PluginMultiResolutionImage(SCALE_DEFAULT_INDEX, light,  dark);
                }
                return statusInProgress;
            }

            private static BaseMultiResolutionImage getStatusDone() {
                if(statusDone == null) {
                    BaseMultiResolutionImage light = getMultiResolutionImage(PATH + "/status/done/light");
                    BaseMultiResolutionImage dark = getMultiResolutionImage(PATH + "/status/done/dark");
                    statusDone = new PluginMultiResolutionImage(SCALE_DEFAULT_INDEX, light,  dark);
                }
                return statusDone;
            }

            private static BaseMultiResolutionImage getStatusLocked() {
                if(statusLocked == null) {
                    BaseMultiResolutionImage light = getMultiResolutionImage(PATH + "/status/locked/light");
                    BaseMultiResolutionImage dark = getMultiResolutionImage(PATH + "/status/locked/dark");
                    statusLocked = new PluginMultiResolutionImage(SCALE_DEFAULT_INDEX, light,  dark);
                }
                return statusLocked;
            }

            public static BaseMultiResolutionImage getTask() {
                if(task == null) {
                    task = getMultiResolutionImage(PATH + "/task");
                }
                return task;
            }

            private static BaseMultiResolutionImage getComplexity(Complexity complexity) {
                return switch (complexity) {
                    case EASY -> getComplexityEasy();
                    case MEDIUM -> getComplexityMedium();
                    case HARD -> getComplexityHard();
                    case FUTURE -> getComplexityEpic();
                    default -> getComplexityMedium();
                };
            }

            private static BaseMultiResolutionImage getComplexityEasy() {
                if(complexityEasy == null) {
                    complexityEasy = getMultiResolutionImage(PATH + "/complexity/easy");
                }
                return complexityEasy;
            }

            private static BaseMultiResolutionImage getComplexityMedium() {
                if(complexityMedium == null) {
                    complexityMedium = getMultiResolutionImage(PATH + "/complexity/medium");
                }
                return complexityMedium;
            }

            private static BaseMultiResolutionImage getComplexityHard() {
                if(complexityHard == null) {
                    complexityHard = getMultiResolutionImage(PATH + "/complexity/hard");
                }
                return complexityHard;
            }

            private static BaseMultiResolutionImage getComplexityEpic() {
                if(complexityEpic == null) {
                    complexityEpic = getMultiResolutionImage(PATH + "/complexity/epic");
                }
                return complexityEpic;
            }

            /**
             * Same enum-to-folder mapping as the task-card version, with no locked choice.
             */
            public static BaseMultiResolutionImage getTeacher(Teacher teacher) {
                return switch (teacher) {
                    case ZAPP -> getZapp();
                    case AMIGO -> getAmigo();
                    case BENDER -> getDiego();
                    case HERMES -> getRisha();
                    case LEELA -> getElly();
                    case ZOIDBERG -> getZoidberg();
                    case FRY -> getJulio();
                    case EMY -> getKim();
                    case PROFESSOR -> getProfessor();
                    default -> getAmigo();
                };
            }

            private static BaseMultiResolutionImage getAmigo() {
                if(amigo == null) {
                    amigo = getMultiResolutionImage(PATH + "/teacher/amigo");
                }
                return amigo;
            }

            private static BaseMultiResolutionImage getDiego() {
                if(diego == null) {
                    diego = getMultiResolutionImage(PATH + "/teacher/diego");
                }
                return diego;
            }

            private static BaseMultiResolutionImage getElly() {
                if(elly == null) {
                    elly = getMultiResolutionImage(PATH + "/teacher/elly");
                }
                return elly;
            }

            private static BaseMultiResolutionImage getJulio() {
                if(julio == null) {
                    julio = getMultiResolutionImage(PATH + "/teacher/julio");
                }
                return julio;
            }

            private static BaseMultiResolutionImage getKim() {
                if(kim == null) {
                    kim = getMultiResolutionImage(PATH + "/teacher/kim");
                }
                return kim;
            }

            private static BaseMultiResolutionImage getProfessor() {
                if(professor == null) {
                    professor = getMultiResolutionImage(PATH + "/teacher/professor");
                }
                return professor;
            }

            private static BaseMultiResolutionImage getRisha() {
                if(risha == null) {
                    risha = getMultiResolutionImage(PATH + "/teacher/risha");
                }
                return risha;
            }

            private static BaseMultiResolutionImage getZapp() {
                if(zapp == null) {
                    zapp = getMultiResolutionImage(PATH + "/teacher/zapp");
                }
                return zapp;
            }

            private static BaseMultiResolutionImage getZoidberg() {
                if(zoidberg == null) {
                    zoidberg = getMultiResolutionImage(PATH + "/teacher/zoidberg");
                }
                return zoidberg;
            }
        }

        /**
         * North-panel images under /icons/north_panel; the task icon, status badge, buttons and
         * toggle parts are light/dark pairs.
         */
        private static class NorthPanel
        {
            private static final String PATH = "/icons/north_panel";
            private static PluginMultiResolutionImage task = null;
            private static PluginMultiResolutionImage statusInProgress = null;
            private static PluginMultiResolutionImage validate = null;
            private static PluginMultiResolutionImage correct = null;
            private static PluginMultiResolutionImage help = null;
            private static PluginMultiResolutionImage run = null;
            private static PluginMultiResolutionImage debug = null;
            private static PluginMultiResolutionImage analyze = null;
            private static PluginMultiResolutionImage publish = null;
            private static PluginMultiResolutionImage changeTask = null;
            private static PluginMultiResolutionImage toggleButton = null;
            private static PluginMultiResolutionImage toggleButtonBg = null;
            private static BaseMultiResolutionImage moon = null;
            private static BaseMultiResolutionImage sun = null;
            private static BaseMultiResolutionImage logo = null;

            public static PluginMultiResolutionImage getTask() {
                if(task == null) {
                    BaseMultiResolutionImage taskLight = getMultiResolutionImage(PATH + "/task/light");
                    BaseMultiResolutionImage taskDark = getMultiResolutionImage(PATH + "/task/dark");
                    task = new PluginMultiResolutionImage(SCALE_DEFAULT_INDEX, taskLight,  taskDark);
                }
                return task;
            }

            /**
             * Loaded from status/light and status/dark; it is the only status badge this panel
             * has.
             */
            public static PluginMultiResolutionImage getStatusInProgress() {
                if(statusInProgress == null) {
                    BaseMultiResolutionImage statusLight = getMultiResolutionImage(PATH + "/status/light");
                    BaseMultiResolutionImage statusDark = getMultiResolutionImage(PATH + "/status/dark");
                    statusInProgress = new PluginMultiResolutionImage(SCALE_DEFAULT_INDEX, statusLight,  statusDark);
                }
                return statusInProgress;
            }

            /**
             * Every status, IN_PROGRESS or not, resolves to the in-progress badge, so the status
             * argument does not change the picture.
             */
            public static PluginMultiResolutionImage getStatus(final TaskStatus status) {
                return switch (status) {
                    case IN_PROGRESS -> getStatusInProgress();
                    default -> getStatusInProgress();
                };
            }

            public static PluginMultiResolutionImage getValidate() {
                if(validate == null) {
                    BaseMultiResolutionImage light = getMultiResolutionImage(PATH + "/button/validate/light");
                    BaseMultiResolutionImage dark = getMultiResolutionImage(PATH + "/button/validate/dark");
                    validate = new PluginMultiResolutionImage(SCALE_DEFAULT_INDEX, light,  dark);
                }
                return validate;
            }

            public static PluginMultiResolutionImage getCorrect() {
                if(correct == null) {
                    BaseMultiResolutionImage light = getMultiResolutionImage(PATH + "/button/correct/light");
                    BaseMultiResolutionImage dark = getMultiResolutionImage(PATH + "/button/correct/dark");
                    correct = new PluginMultiResolutionImage(SCALE_DEFAULT_INDEX, light,  dark);
                }
                return correct;
            }

            public static PluginMultiResolutionImage getHelp() {
                if(help == null) {
                    BaseMultiResolutionImage light = getMultiResolutionImage(PATH + "/button/help/light");
                    BaseMultiResolutionImage dark = getMultiResolutionImage(PATH + "/button/help/dark");
                    help = new PluginMultiResolutionImage(SCALE_DEFAULT_INDEX, light,  dark);
                }
                return help;
            }

            public static PluginMultiResolutionImage getRun() {
                if(run == null) {
                    BaseMultiResolutionImage light = getMultiResolutionImage(PATH + "/button/run/light");
                    BaseMultiResolutionImage dark = getMultiResolutionImage(PATH + "/button/run/dark");
                    run = new PluginMultiResolutionImage(SCALE_DEFAULT_INDEX, light,  dark);
                }
                return run;
            }

            public static PluginMultiResolutionImage getDebug() {
                if(debug == null) {
                    BaseMultiResolutionImage light = getMultiResolutionImage(PATH + "/button/debug/light");
                    BaseMultiResolutionImage dark = getMultiResolutionImage(PATH + "/button/debug/dark");
                    debug = new PluginMultiResolutionImage(SCALE_DEFAULT_INDEX, light,  dark);
                }
                return debug;
            }

            public static PluginMultiResolutionImage getAnalyze() {
                if(analyze == null) {
                    BaseMultiResolutionImage light = getMultiResolutionImage(PATH + "/button/analyze/light");
                    BaseMultiResolutionImage dark = getMultiResolutionImage(PATH + "/button/analyze/dark");
                    analyze = new PluginMultiResolutionImage(SCALE_DEFAULT_INDEX, light,  dark);
                }
                return analyze;
            }

            /**
             * The publish button reads its files from the publish_game folder.
             */
            public static PluginMultiResolutionImage getPublish() {
                if(publish == null) {
                    BaseMultiResolutionImage light = getMultiResolutionImage(PATH + "/button/publish_game/light");
                    BaseMultiResolutionImage dark = getMultiResolutionImage(PATH + "/button/publish_game/dark");
                    publish = new PluginMultiResolutionImage(SCALE_DEFAULT_INDEX, light,  dark);
                }
                return publish;
            }

            public static PluginMultiResolutionImage getChangeTask() {
                if(changeTask == null) {
                    BaseMultiResolutionImage light = getMultiResolutionImage(PATH + "/button/change_task/light");
                    BaseMultiResolutionImage dark = getMultiResolutionImage(PATH + "/button/change_task/dark");
                    changeTask = new PluginMultiResolutionImage(SCALE_DEFAULT_INDEX, light,  dark);
                }
                return changeTask;
            }

            public static PluginMultiResolutionImage getToggleButton() {
                if(toggleButton == null) {
                    BaseMultiResolutionImage light = getMultiResolutionImage(PATH + "/toggle/button/light");
                    BaseMultiResolutionImage dark = getMultiResolutionImage(PATH + "/toggle/button/dark");
                    toggleButton = new PluginMultiResolutionImage(SCALE_DEFAULT_INDEX, light,  dark);
                }
                return toggleButton;
            }

            public static PluginMultiResolutionImage getToggleButtonBg() {
                if(toggleButtonBg == null) {
                    BaseMultiResolutionImage light = getMultiResolutionImage(PATH + "/toggle/bg/light");
                    BaseMultiResolutionImage dark = getMultiResolutionImage(PATH + "/toggle/bg/dark");
                    toggleButtonBg = new PluginMultiResolutionImage(SCALE_DEFAULT_INDEX, light,  dark);
                }
                return toggleButtonBg;
            }

            public static BaseMultiResolutionImage getMoon() {
                if(moon == null) {
                    moon = getMultiResolutionImage(PATH + "/toggle/moon");
                }
                return moon;
            }

            public static BaseMultiResolutionImage getSun() {
                if(sun == null) {
                    sun = getMultiResolutionImage(PATH + "/toggle/sun");
                }
                return sun;
            }

            public static BaseMultiResolutionImage getLogo() {
                if(logo == null) {
                    logo = getMultiResolutionImage(PATH + "/logo");
                }
                return logo;
            }
        }

        /**
         * Settings images under icons/settings. Fields declared as PluginMultiResolutionImage hold
         * light/dark pairs, but their getters return the wider BaseMultiResolutionImage type, so
         * callers must cast to reach getDefaultImg or getDarkImg.
         */
        private static class Settings
        {
            private static final String PATH = "icons/settings";
            private static BaseMultiResolutionImage toggleButton = null;
            private static BaseMultiResolutionImage trueBg = null;
            private static PluginMultiResolutionImage falseBg = null;
            private static PluginMultiResolutionImage dropdownBg = null;
            private static PluginMultiResolutionImage dropdownArrow = null;
            private static BaseMultiResolutionImage score = null;
            private static PluginMultiResolutionImage noSubscription = null;
            private static BaseMultiResolutionImage premium = null;
            private static BaseMultiResolutionImage premiumPro = null;
            private static BaseMultiResolutionImage premiumMentor = null;
            private static BaseMultiResolutionImage mentorPro = null;
            private static PluginMultiResolutionImage universityBase = null;
            private static BaseMultiResolutionImage universityStandard = null;
            private static BaseMultiResolutionImage universitPro = null;
            private static BaseMultiResolutionImage darkMatter = null;
            private static BaseMultiResolutionImage unread = null;
            private static BaseMultiResolutionImage options = null;

            public static BaseMultiResolutionImage getToggleButton() {
                if(toggleButton == null) {
                    toggleButton = getMultiResolutionImage(PATH + "/advanced/toggle/button");
                }
                return toggleButton;
            }

            public static BaseMultiResolutionImage getTrueBg() {
                if(trueBg == null) {
                    trueBg = getMultiResolutionImage(PATH + "/advanced/toggle/bg/true");
                }
                return trueBg;
            }

            public static BaseMultiResolutionImage getFalseBg() {
                if(falseBg == null) {
                    BaseMultiResolutionImage light = getMultiResolutionImage(PATH + "/advanced/toggle/bg/false/light");
                    BaseMultiResolutionImage dark = getMultiResolutionImage(PATH + "/advanced/toggle/bg/false/dark");
                    falseBg = new PluginMultiResolutionImage(SCALE_DEFAULT_INDEX, light,  dark);
                }
                return falseBg;
            }

            public static BaseMultiResolutionImage getDropdownBg() {
                if(dropdownBg == null) {
                    BaseMultiResolutionImage light = getMultiResolutionImage(PATH + "/advanced/dropdown/bg/light");
                    BaseMultiResolutionImage dark = getMultiResolutionImage(PATH + "/advanced/dropdown/bg/dark");
                    dropdownBg = new PluginMultiResolutionImage(SCALE_DEFAULT_INDEX, light,  dark);
                }
                return dropdownBg;
            }

            public static BaseMultiResolutionImage getDropdownArrow() {
                if(dropdownArrow == null) {
                    BaseMultiResolutionImage light = getMultiResolutionImage(PATH + "/advanced/dropdown/arrow/light");
                    BaseMultiResolutionImage dark = getMultiResolutionImage(PATH + "/advanced/dropdown/arrow/dark");
                    dropdownArrow = new PluginMultiResolutionImage(SCALE_DEFAULT_INDEX, light,  dark);
                }
                return dropdownArrow;
            }

            public static BaseMultiResolutionImage getScore() {
                if(score == null) {
                    score = getMultiResolutionImage(PATH + "/score");
                }
                return score;
            }

            public static BaseMultiResolutionImage getNoSubscription() {
                if(noSubscription == null) {
                    BaseMultiResolutionImage light = getMultiResolutionImage(PATH + "/subscription/no_subscription/light");
                    BaseMultiResolutionImage dark = getMultiResolutionImage(PATH + "/subscription/no_subscription/dark");
                    noSubscription = new PluginMultiResolutionImage(SCALE_DEFAULT_INDEX, light,  dark);
                }
                return noSubscription;
            }

            public static BaseMultiResolutionImage getPremium() {
                if(premium == null) {
                    premium = getMultiResolutionImage(PATH + "/subscription/premium");
                }
                return premium;
            }

            public static BaseMultiResolutionImage getPremiumPro() {
                if(premiumPro == null) {
                    premiumPro = getMultiResolutionImage(PATH + "/subscription/premium_pro");
                }
                return premiumPro;
            }

            public static BaseMultiResolutionImage getPremiumMentor() {
                if(premiumMentor == null) {
                    premiumMentor = getMultiResolutionImage(PATH + "/subscription/premium_mentor");
                }
                return premiumMentor;
            }

            public static BaseMultiResolutionImage getMentorPro() {
                if(mentorPro == null) {
                    mentorPro = getMultiResolutionImage(PATH + "/subscription/mentor_pro");
                }
                return mentorPro;
            }

            public static BaseMultiResolutionImage getUniversityBase() {
                if(universityBase == null) {
                    BaseMultiResolutionImage light = getMultiResolutionImage(PATH + "/subscription/university_base/light");
                    BaseMultiResolutionImage dark = getMultiResolutionImage(PATH + "/subscription/university_base/dark");
                    universityBase = new PluginMultiResolutionImage(SCALE_DEFAULT_INDEX, light,  dark);
                }
                return universityBase;
            }

            public static BaseMultiResolutionImage getUniversityStandard() {
                if(universityStandard == null) {
                    universityStandard = getMultiResolutionImage(PATH + "/subscription/university_standard");
                }
                return universityStandard;
            }

            public static BaseMultiResolutionImage getUniversityPro() {
                if(universitPro == null) {
                    universitPro = getMultiResolutionImage(PATH + "/subscription/university_pro");
                }
                return universitPro;
            }

            public static BaseMultiResolutionImage getDarkMatter() {
                if(darkMatter == null) {
                    darkMatter = getMultiResolutionImage(PATH + "/dark_matter");
                }
                return darkMatter;
            }

            public static BaseMultiResolutionImage getUnread() {
                if(unread == null) {
                    unread = getMultiResolutionImage(PATH + "/unread");
                }
                return unread;
            }

            public static BaseMultiResolutionImage getOptions() {
                if(options == null) {
                    options = getMultiResolutionImage(PATH + "/options");
                }
                return options;
            }
        }

        /**
         * Task-solved dialog images under icons/task_solved; close and professor are light/dark
         * pairs.
         */
        private static class TaskSolved
        {
            private static final String PATH = "icons/task_solved";
            private static BaseMultiResolutionImage attempts = null;
            private static BaseMultiResolutionImage averageNumber = null;
            private static BaseMultiResolutionImage betterThan = null;
            private static BaseMultiResolutionImage darkMatter = null;
            private static PluginMultiResolutionImage close = null;
            private static PluginMultiResolutionImage professor = null;

            public static BaseMultiResolutionImage getAttempts() {
                if(attempts == null) {
                    attempts = getMultiResolutionImage(PATH + "/attempts");
                }
                return attempts;
            }

            public static BaseMultiResolutionImage getAverageNumber() {
                if(averageNumber == null) {
                    averageNumber = getMultiResolutionImage(PATH + "/average_number");
                }
                return averageNumber;
            }

            public static BaseMultiResolutionImage getBetterThan() {
                if(betterThan == null) {
                    betterThan = getMultiResolutionImage(PATH + "/better_than");
                }
                return betterThan;
            }

            public static BaseMultiResolutionImage getDarkMatter() {
                if(darkMatter == null) {
                    darkMatter = getMultiResolutionImage(PATH + "/dark_matter");
                }
                return darkMatter;
            }

            public static BaseMultiResolutionImage getClose() {
                if(close == null) {
                    BaseMultiResolutionImage light = getMultiResolutionImage(PATH + "/close/light");
                    BaseMultiResolutionImage dark = getMultiResolutionImage(PATH + "/close/dark");
                    close = new PluginMultiResolutionImage(SCALE_DEFAULT_INDEX, light,  dark);
                }
                return close;
            }

            public static BaseMultiResolutionImage getProfessor() {
                if(professor == null) {
                    BaseMultiResolutionImage light = getMultiResolutionImage(PATH + "/professor/light");
                    BaseMultiResolutionImage dark = getMultiResolutionImage(PATH + "/professor/dark");
                    professor = new PluginMultiResolutionImage(SCALE_DEFAULT_INDEX, light,  dark);
                }
                return professor;
            }
        }

        private static class Login
        {
            private static final String PATH = "icons/login";
            private static BaseMultiResolutionImage eye = null;
            private static BaseMultiResolutionImage logo = null;

            public static BaseMultiResolutionImage getEye() {
                if(eye == null) {
                    eye = getMultiResolutionImage(PATH + "/eye");
                }
                return eye;
            }

            public static BaseMultiResolutionImage getLogo() {
                if(logo == null) {
                    logo = getMultiResolutionImage(PATH + "/logo");
                }
                return logo;
            }
        }

        /**
         * Validation icons under icons/validation; each failed and success folder holds its own
         * scale files and also a requirement subfolder with the requirement icons.
         */
        private static class Validation
        {
            private static final String PATH = "icons/validation";
            private static BaseMultiResolutionImage failed = null;
            private static BaseMultiResolutionImage requirementFailed = null;
            private static BaseMultiResolutionImage success = null;
            private static BaseMultiResolutionImage requirementSuccess = null;

            public static BaseMultiResolutionImage getFailed() {
                if(failed == null) {
                    failed = getMultiResolutionImage(PATH + "/failed");
                }
                return failed;
            }

            public static BaseMultiResolutionImage getRequirementFailed() {
                if(requirementFailed == null) {
                    requirementFailed = getMultiResolutionImage(PATH + "/failed/requirement");
                }
                return requirementFailed;
            }

            public static BaseMultiResolutionImage getSuccess() {
                if(success == null) {
                    success = getMultiResolutionImage(PATH + "/success");
                }
                return success;
            }

            public static BaseMultiResolutionImage getRequirementSuccess() {
                if(requirementSuccess == null) {
                    requirementSuccess = getMultiResolutionImage(PATH + "/success/requirement");
                }
                return requirementSuccess;
            }
        }

        /**
         * Tree-view icons; dark is read before light, but each pair is still built in light, dark
         * order like everywhere else.
         */
        private static class TreeView
        {
            private static final String PATH = "/icons/tree_view";
            private static PluginMultiResolutionImage expanded = null;
            private static PluginMultiResolutionImage collapsed = null;
            private static PluginMultiResolutionImage directory = null;

            public static PluginMultiResolutionImage getExpanded() {
                if(expanded == null) {
                    BaseMultiResolutionImage dark = getMultiResolutionImage(PATH + "/expanded/dark");
                    BaseMultiResolutionImage light = getMultiResolutionImage(PATH + "/expanded/light");
                    expanded = new PluginMultiResolutionImage(SCALE_DEFAULT_INDEX, light,  dark);
                }
                return expanded;
            }

            public static PluginMultiResolutionImage getCollapsed() {
                if(collapsed == null) {
                    BaseMultiResolutionImage dark = getMultiResolutionImage(PATH + "/collapsed/dark");
                    BaseMultiResolutionImage light = getMultiResolutionImage(PATH + "/collapsed/light");
                    collapsed = new PluginMultiResolutionImage(SCALE_DEFAULT_INDEX, light,  dark);
                }
                return collapsed;
            }

            public static PluginMultiResolutionImage getDirectory() {
                if(directory == null) {
                    BaseMultiResolutionImage dark = getMultiResolutionImage(PATH + "/directory/dark");
                    BaseMultiResolutionImage light = getMultiResolutionImage(PATH + "/directory/light");
                    directory = new PluginMultiResolutionImage(SCALE_DEFAULT_INDEX, light,  dark);
                }
                return directory;
            }
        }

        private static class Help
        {
            private static final String PATH = "/icons/help";
            private static PluginMultiResolutionImage help = null;
            private static PluginMultiResolutionImage forum = null;
            private static PluginMultiResolutionImage reset = null;

            public static PluginMultiResolutionImage getHelp() {
                if(help == null) {
                    BaseMultiResolutionImage dark = getMultiResolutionImage(PATH + "/help/dark");
                    BaseMultiResolutionImage light = getMultiResolutionImage(PATH + "/help/light");
                    help = new PluginMultiResolutionImage(SCALE_DEFAULT_INDEX, light,  dark);
                }
                return help;
            }

            public static PluginMultiResolutionImage getForum() {
                if(forum == null) {
                    BaseMultiResolutionImage dark = getMultiResolutionImage(PATH + "/forum/dark");
                    BaseMultiResolutionImage light = getMultiResolutionImage(PATH + "/forum/light");
                    forum = new PluginMultiResolutionImage(SCALE_DEFAULT_INDEX, light,  dark);
                }
                return forum;
            }

            public static PluginMultiResolutionImage getReset() {
                if(reset == null) {
                    BaseMultiResolutionImage dark = getMultiResolutionImage(PATH + "/reset/dark");
                    BaseMultiResolutionImage light = getMultiResolutionImage(PATH + "/reset/light");
                    reset = new PluginMultiResolutionImage(SCALE_DEFAULT_INDEX, light,  dark);
                }
                return reset;
            }
        }

        /**
         * Action icons are single PNG files per theme under icons/action/light and
         * icons/action/dark; PATH ends with a slash, so PATH plus light forms the folder. Each is
         * loaded as one bitmap with no scale variants.
         */
        private static class Actions
        {
            private static final String PATH = "icons/action/";
            private static Image analyze = null;
            private static Image analyzeDark = null;
            private static Image changeTask = null;
            private static Image changeTaskDark = null;
            private static Image correct = null;
            private static Image correctDark = null;
            private static Image help = null;
            private static Image helpDark = null;
            private static Image publish = null;
            private static Image publishDark = null;
            private static Image settings = null;
            private static Image settingsDark = null;
            private static Image validate = null;
            private static Image validateDark = null;

            public static Image getAnalyze() {
                if(analyze == null) {
                    analyze = getImage(PATH + "light", "analyze.png");
                }
                return analyze;
            }

            public static Image getAnalyzeDark() {
                if(analyzeDark == null) {
                    analyzeDark = getImage(PATH + "dark", "analyze.png");
                }
                return analyzeDark;
            }

            public static Image getChangeTask() {
                if(changeTask == null) {
                    changeTask = getImage(PATH + "light", "change_task.png");
                }
                return changeTask;
            }

            public static Image getChangeTaskDark() {
                if(changeTaskDark == null) {
                    changeTaskDark = getImage(PATH + "dark", "change_task.png");
                }
                return changeTaskDark;
            }

            public static Image getCorrect() {
                if(correct == null) {
                    correct = getImage(PATH + "light", "correct.png");
                }
                return correct;
            }

            public static Image getCorrectDark() {
                if(correctDark == null) {
                    correctDark = getImage(PATH + "dark", "correct.png");
                }
                return correctDark;
            }

            public static Image getHelp() {
                if(help == null) {
                    help = getImage(PATH + "light", "help.png");
                }
                return help;
            }

            public static Image getHelpDark() {
                if(helpDark == null) {
                    helpDark = getImage(PATH + "dark", "help.png");
                }
                return helpDark;
            }

            public static Image getPublish() {
                if(publish == null) {
                    publish = getImage(PATH + "light", "publish.png");
                }
                return publish;
            }

            public static Image getPublishDark() {
                if(publishDark == null) {
                    publishDark = getImage(PATH + "dark", "publish.png");
                }
                return publishDark;
            }

            public static Image getSettings() {
                if(settings == null) {
                    settings = getImage(PATH + "light", "settings.png");
                }
                return settings;
            }

            public static Image getSettingsDark() {
                if(settingsDark == null) {
                    settingsDark = getImage(PATH + "dark", "settings.png");
                }
                return settingsDark;
            }

            public static Image getValidate() {
                if(validate == null) {
                    validate = getImage(PATH + "light", "validate.png");
                }
                return validate;
            }

            public static Image getValidateDark() {
                if(validateDark == null) {
                    validateDark = getImage(PATH + "dark", "validate.png");
                }
                return validateDark;
            }
        }

        /**
         * Loads the eleven scale files path/stem.png in SCALE_VARIANTS_STRINGS order and wraps
         * them with the 1.png file as base. The reads are written out by index, so exactly eleven
         * files are read whatever the list sizes are. An IOException is logged and the variants
         * read before it are wrapped instead, so the index-pairing code above depends on every
         * file being present.
         */
        private static BaseMultiResolutionImage getMultiResolutionImage(String path) {
            List<Image> variants = new ArrayList<>();
            try {
                variants.add(ImageIO.read(ResourceUtil.getResourceAsStream(
                        PluginImageUtil.class.getClassLoader(),
                        path,
                        SCALE_VARIANTS_STRINGS.get(0) + ".png"
                )));
                variants.add(ImageIO.read(ResourceUtil.getResourceAsStream(
                        PluginImageUtil.class.getClassLoader(),
                        path,
                        SCALE_VARIANTS_STRINGS.get(1) + ".png"
                )));
                variants.add(ImageIO.read(ResourceUtil.getResourceAsStream(
                        PluginImageUtil.class.getClassLoader(),
                        path,
                        SCALE_VARIANTS_STRINGS.get(2) + ".png"
                )));
                variants.add(ImageIO.read(ResourceUtil.getResourceAsStream(
                        PluginImageUtil.class.getClassLoader(),
                        path,
                        SCALE_VARIANTS_STRINGS.get(3) + ".png"
                )));
                variants.add(ImageIO.read(ResourceUtil.getResourceAsStream(
                        PluginImageUtil.class.getClassLoader(),
                        path,
                        SCALE_VARIANTS_STRINGS.get(4) + ".png"
                )));
                variants.add(ImageIO.read(ResourceUtil.getResourceAsStream(
                        PluginImageUtil.class.getClassLoader(),
                        path,
                        SCALE_VARIANTS_STRINGS.get(5) + ".png"
                )));
                variants.add(ImageIO.read(ResourceUtil.getResourceAsStream(
                        PluginImageUtil.class.getClassLoader(),
                        path,
                        SCALE_VARIANTS_STRINGS.get(6) + ".png"
                )));
                variants.add(ImageIO.read(ResourceUtil.getResourceAsStream(
                        PluginImageUtil.class.getClassLoader(),
                        path,
                        SCALE_VARIANTS_STRINGS.get(7) + ".png"
                )));
                variants.add(ImageIO.read(ResourceUtil.getResourceAsStream(
                        PluginImageUtil.class.getClassLoader(),
                        path,
                        SCALE_VARIANTS_STRINGS.get(8) + ".png"
                )));
                variants.add(ImageIO.read(ResourceUtil.getResourceAsStream(
                        PluginImageUtil.class.getClassLoader(),
                        path,
                        SCALE_VARIANTS_STRINGS.get(9) + ".png"
                )));
                variants.add(ImageIO.read(ResourceUtil.getResourceAsStream(
                        PluginImageUtil.class.getClassLoader(),
                        path,
                        SCALE_VARIANTS_STRINGS.get(10) + ".png"
                )));
                return new BaseMultiResolutionImage(SCALE_DEFAULT_INDEX, variants.toArray(new Image[0]));
            } catch(IOException e) {
                Logger LOG = ApplicationManager.getApplication().getService(LoggerService.class).getLogger();
                LOG.log(Level.SEVERE, "Error retrieving MultiResolution Image from " + path, e);
                return new BaseMultiResolutionImage(SCALE_DEFAULT_INDEX, variants.toArray(new Image[0]));
            }
        }

        /**
         * Reads one bundled PNG without scale variants; on IOException it logs and returns an
         * empty transparent 16 by 16 image, which the calling getter then caches like a real one.
         */
        private static Image getImage(String path, String fileName) {
            try {
                return ImageIO.read(ResourceUtil.getResourceAsStream(
                        PluginImageUtil.class.getClassLoader(),
                        path,
                        fileName
                ));
            } catch (IOException e) {
                Logger LOG = ApplicationManager.getApplication().getService(LoggerService.class).getLogger();
                LOG.log(Level.SEVERE, "Error retrieving Image from " + path, e);
                return new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
            }
        }
    }
}
