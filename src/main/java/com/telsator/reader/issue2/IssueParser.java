/*
 * Builds an IssueNavigator in memory from an issue XML document by reading it once, forward, with
 * an XmlPullParser. One loop dispatches on each start tag's name and uses the parent tag's name to
 * decide where a value belongs, creating articles, pages and typed page objects as it goes. The
 * loop keeps state across iterations: the last object's id, type and geometry, a current reference
 * for each kind of object, a stack of ancestor tag names, and a stack of element lists that
 * receive new objects. Any exception ends parsing, and the issue built so far, or null, is
 * returned.
 */
package com.telsator.reader.issue2;

import com.telsator.reader.issue.Annotation;
import com.telsator.reader.issue.Element;
import com.telsator.reader.issue.Image;
import com.telsator.reader.issue.ImagePage;
import com.telsator.reader.issue.IssueNavigator;
import com.telsator.reader.issue.Article;
import com.telsator.reader.dmobjects.WebViewObject;
import com.telsator.reader.dmobjects.WebLinkObject;
import com.telsator.reader.dmobjects.ImageObject;
import com.telsator.reader.dmobjects.SlideShowObject;
import com.telsator.reader.dmobjects.VideoPage;
import com.telsator.reader.dmobjects.Hotspot;
import com.telsator.reader.dmobjects.WebElement;
import com.telsator.reader.dmobjects.HotspotGroup;
import com.telsator.reader.dmobjects.Audio;
import com.telsator.reader.dmobjects.StoryLink;
import com.telsator.reader.dmobjects.CloseableImageOverlay;
import com.telsator.reader.dmobjects.ScrollArea;
import com.telsator.reader.dmobjects.LinkItem;
import com.telsator.sharedlibrary.Log;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * This class parses and translates the XML-file to objects in the memory.
 */
public final class IssueParser
{
    /**
     * Parses a decimal string and truncates toward zero, so "12.7" gives 12 and "-3.9" gives -3.
     * Text that is not a number throws NumberFormatException, which ends the whole parse in
     * parse().
     */
    private static int parseFloatToInt(String s)
    {
        return Float.valueOf(Float.parseFloat(s)).intValue();
    }

    /**
     * Reads the whole document from reader and returns the resulting issue. It returns null if no
     * parser can be created, if no issue tag was reached, or if the issue tag's domversion does
     * not start with "1". The reader is read but never closed here.
     */
    public static IssueNavigator parse(Reader reader)
    {

        // Stays null until the issue start tag is seen. Any tag that writes to it before then
        // throws NullPointerException, which ends the parse with a null result.
        IssueNavigator issue = null;

        // The top list receives each newly created page object. Horizontal and vertical pages push
        // their element list. Hotspots and scroll areas push their own list, so the objects that
        // follow inside them become their children. The end-tag handling below pops the stack
        // again.
        Stack<ArrayList> containerStack = new Stack<ArrayList>();
        // Names of enclosing tags, pushed each time the depth grows, so the top is the parent of
        // the current level. The root element causes the initial empty name to be pushed.
        Stack<String> eventStack = new Stack<String>();

        XmlPullParser xpp;

        Log.debug("Parser", "parse()");

        try
        {
            // A failure to create the parser shows up only as a printed stack trace and a null
            // result.
            xpp = XmlPullParserFactory.newInstance().newPullParser();
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
            return null;
        }

        try
        {
            xpp.setInput(reader);

            int eventType = xpp.getEventType();

            // Id, type and geometry of the most recent object. They are never reset between
            // objects, so every typed constructor below receives whatever values were read last.
            // An object's id, x, y, width and height tags must come before its type-specific tag,
            // and an object that omits one inherits the previous object's value.
            int objectX = 0, objectY = 0, objectHeight = 0, objectWidth = 0;
            String objectType = "";
            String objectID = null;

            // Deepest level whose parent name has been pushed onto eventStack. Comparing it with
            // getDepth() tells a descending tag, a sibling tag and a shallower tag apart.
            int stackHeigth = 0;
            // The most recently created object of each kind; later child tags write into these. A
            // tag that needs an object that has not been created yet throws NullPointerException
            // and ends the parse.
            ArrayList currentContainer = null;
            Article currentArticle = null;
            ImagePage currentPage = null;
            Hotspot currentHotspot = null;
            VideoPage currentVideo = null;
            Audio currentAudio = null;
            SlideShowObject currentSlideshow = null;
            LinkItem currentSlide = null;
            StoryLink currentStorylink = null;
            ScrollArea currentScrollArea = null;
            WebElement currentWebElement = null;
            WebViewObject currentWebviewObject = null;
            WebLinkObject currentWebLinkObject = null;

            // previousTag holds the parent element's name and currentTag the element being
            // handled. Most branches below choose their target by testing previousTag.
            String previousTag = "";
            String currentTag = "";
            // Shared by every hotspot on the same page. It is reset to null at each horizontal or
            // vertical page start, so the first hotspot of the next page creates a new group.
            HotspotGroup currentHotspotGroup = null;

            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                if (eventType == XmlPullParser.START_TAG)
                {
                    // Track the parent tag of the element that starts here.
                    if (xpp.getDepth() > stackHeigth)
                    {
                        // The element opened just before this one is the parent, so its name is
                        // saved. Example: after <item> at depth 2, an <id> at depth 3 pushes
                        // "item" and stackHeigth becomes 3.
                        eventStack.push(currentTag);
                        stackHeigth = xpp.getDepth();
                    }
                    else if (xpp.getDepth() < stackHeigth)
                    {
                        // The depth fell below the recorded level without the end-tag handling
                        // catching up, so the new depth is adopted and the tag is handled as a
                        // sibling.
                        stackHeigth = xpp.getDepth();
                        currentTag = previousTag;

                    }
                    else
                    {
                        // This is a sibling of the last element, so currentTag goes back to the
                        // parent's name and the two assignments below leave previousTag as that
                        // parent. Example: with previousTag "item" and currentTag "id", a
                        // following <title> ends with previousTag "item" and currentTag "title".
                        currentTag = previousTag;
                    }

                    previousTag = currentTag;
                    currentTag = xpp.getName();

                    if (currentTag.equals("issue"))
                    {

                        // Appending an empty string turns a missing attribute into the text
                        // "null". That fails the startsWith check, so an issue without a
                        // domversion is rejected just like one with version 2.x.
                        String domversionStr = xpp.getAttributeValue(null, "domversion") + "";
                        if (!domversionStr.startsWith("1"))
                        {
                            // The exception is caught at the end of parse, so issue stays null and
                            // null is returned.
                            throw new Exception("Parser is for dom version 1.x and the provided xml uses dom version " + xpp.getAttributeValue(null, "domversion"));
                        }
                        issue = new IssueNavigator();
                        xpp.getAttributeValue(null, "systemname");
                        xpp.getAttributeValue(null, "systemversion");
                        issue.setEngineVersion(xpp.getAttributeValue(null, "engineversion"));
                    }
                    else if (currentTag.equals("devicelandscapewidth"))
                    {
                        // Landscape dimensions are stored as the first width and height and
                        // portrait ones as the second, all as raw text.
                        issue.setFirstWidth(xpp.nextText());
                    }
                    else if (currentTag.equals("devicelandscapeheight"))
                    {
                        issue.setFirstHeight(xpp.nextText());
                    }
                    else if (currentTag.equals("deviceportraitwidth"))
                    {
                        issue.setSecondWidth(xpp.nextText());
                    }
                    else if (currentTag.equals("deviceportraitheight"))
                    {
                        issue.setSecondHeight(xpp.nextText());
                    }
                    else if (currentTag.equals("devicepixeldensity"))
                    {
                        IssueNavigator.checkInt(xpp.nextText());
                    }
                    else if (currentTag.equals("issuedescription"))
                    {
                        issue.setTitle(xpp.nextText());
                    }
                    else if (currentTag.equals("item"))
                    {
                        // Each item starts a new article, and the tags that follow until the next
                        // item fill it in.
                        currentArticle = new Article();
                        issue.getArticles().add(currentArticle);
                    }
                    else if (currentTag.equals("id"))
                    {
                        if (previousTag.equals("item"))
                        {
                            // nextText returns an element's text and leaves the parser on its end
                            // tag, so the loop never sees that end tag. It throws if the element
                            // contains child elements. Integer.parseInt rejects text such as
                            // "3.0", which ends the parse.
                            currentArticle.setNumber(Integer.parseInt(xpp.nextText()));
                        }
                        else if (previousTag.equals("object"))
                        {
                            objectID = xpp.nextText();
                        }
                        else if (previousTag.equals("hyperlink"))
                        {
                            // For this parent and the others below, the id text is read and
                            // discarded.
                            xpp.nextText();
                        }
                        else if (previousTag.equals("activearea"))
                        {
                            xpp.nextText();
                        }
                        else if (previousTag.equals("audio"))
                        {
                            xpp.nextText();
                        }
                        else if (previousTag.equals("close"))
                        {
                            xpp.nextText();
                        }
                        else if (previousTag.equals("popup"))
                        {
                            xpp.nextText();
                        }
                        else if (previousTag.equals("scrollarea"))
                        {
                            xpp.nextText();
                        }
                        else if (previousTag.equals("slide"))
                        {
                            xpp.nextText();
                        }
                        else if (previousTag.equals("movie"))
                        {
                            xpp.nextText();
                        }
                        else if (previousTag.equals("image"))
                        {
                            xpp.nextText();
                        }
                        else if (previousTag.equals("page"))
                        {
                            xpp.nextText();
                        }
                        else if (previousTag.equals("elements"))
                        {

                        }
                    }
                    else if (currentTag.equals("title"))
                    {
                        // Under item, the title text is stored as the article's category. A
                        // category tag is stored as the title and a description as the short
                        // title.
                        if (previousTag.equals("item"))
                        {
                            currentArticle.setCategory(xpp.nextText());
                        }
                        else if (previousTag.equals("audio"))
                        {
                            xpp.nextText();
                        }
                    }
                    else if (currentTag.equals("category"))
                    {
                        currentArticle.setTitle(xpp.nextText());
                    }
                    else if (currentTag.equals("description"))
                    {
                        if (previousTag.equals("item"))
                        {
                            currentArticle.setShortTitle(xpp.nextText());
                        }
                        else if (previousTag.equals("audio"))
                        {
                            xpp.nextText();
                        }
                    }
                    else if (currentTag.equals("author"))
                    {
                        xpp.nextText();
                    }
                    else if (currentTag.equals("intent"))
                    {
                        if (previousTag.equals("item"))
                        {
                            currentArticle.setIntent(xpp.nextText());
                        }
                        else if (previousTag.equals("hyperlink"))
                        {
                            xpp.nextText();
                        }
                    }
                    else if (currentTag.equals("pages") || currentTag.equals("images") || currentTag.equals("elements") || currentTag.equals("stylesheet"))
                    {

                    }
                    else if (currentTag.equals("hyperlink"))
                    {
                        // Each hyperlink adds an empty annotation to the current article. The
                        // hyperlink's id, intent and url are read and discarded below.
                        currentArticle.addAnnotation(new Annotation());
                    }
                    else if (currentTag.equals("page"))
                    {

                    }
                    else if (currentTag.equals("horizontalpage"))
                    {
                        // A horizontal page goes into the article's pages and a vertical page into
                        // its alternate pages. Either page's element list becomes the base of
                        // containerStack for the objects that follow.
                        currentPage = new ImagePage();
                        currentArticle.getPages().add(currentPage);
                        currentContainer = currentPage.getElements();
                        containerStack.push(currentContainer);
                        currentHotspotGroup = null;  // Hotspot groups are not shared between pages.
                    }
                    else if (currentTag.equals("verticalpage"))
                    {
                        currentPage = new ImagePage();
                        currentArticle.getAlternatePages().add(currentPage);
                        currentContainer = currentPage.getElements();
                        containerStack.push(currentContainer);
                        currentHotspotGroup = null;  // Hotspot groups are not shared between pages.
                    }
                    else if (currentTag.equals("objects") || currentTag.equals("object"))
                    {

                    }
                    else if (currentTag.equals("type"))
                    {
                        // Remembered for the link tag, which picks the object class from this
                        // value.
                        objectType = xpp.nextText();
                    }
                    else if (currentTag.equals("pthumb"))
                    {
                        currentPage.setName(xpp.nextText());
                    }
                    else if (currentTag.equals("ppreview"))
                    {
                        currentPage.setImagePath(xpp.nextText());
                    }
                    else if (currentTag.equals("x"))
                    {
                        if (previousTag.equals("object"))
                        {
                            // Coordinates directly under object set the pending geometry for the
                            // next typed object. Under contentcoordinates they go to the current
                            // scroll area, and under popup, close or activearea they go to that
                            // part of the current hotspot.
                            objectX = parseFloatToInt(xpp.nextText());
                        }
                        else if (previousTag.equals("contentcoordinates"))
                        {
                            currentScrollArea.setContentX(parseFloatToInt(xpp.nextText()));
                        }
                        else if (previousTag.equals("popup"))
                        {
                            currentHotspot.getPopup().setLeft(parseFloatToInt(xpp.nextText()));
                        }
                        else if (previousTag.equals("close"))
                        {
                            currentHotspot.getClose().setLeft(parseFloatToInt(xpp.nextText()));
                        }
                        else if (previousTag.equals("activearea"))
                        {
                            currentHotspot.getActiveArea().setLeft(parseFloatToInt(xpp.nextText()));
                        }
                    }
                    else if (currentTag.equals("y"))
                    {
                        if (previousTag.equals("object"))
                        {
                            objectY = parseFloatToInt(xpp.nextText());
                        }
                        else if (previousTag.equals("contentcoordinates"))
                        {
                            currentScrollArea.setContentY(parseFloatToInt(xpp.nextText()));
                        }
                        else if (previousTag.equals("popup"))
                        {
                            currentHotspot.getPopup().setTop(parseFloatToInt(xpp.nextText()));
                        }
                        else if (previousTag.equals("close"))
                        {
                            currentHotspot.getClose().setTop(parseFloatToInt(xpp.nextText()));
                        }
                        else if (previousTag.equals("activearea"))
                        {
                            currentHotspot.getActiveArea().setTop(parseFloatToInt(xpp.nextText()));
                        }
                    }
                    else if (currentTag.equals("width"))
                    {
                        if (previousTag.equals("object"))
                        {
                            objectWidth = parseFloatToInt(xpp.nextText());
                        }
                        else if (previousTag.equals("contentcoordinates"))
                        {
                            currentScrollArea.setContentWidth(parseFloatToInt(xpp.nextText()));
                        }
                        else if (previousTag.equals("popup"))
                        {
                            currentHotspot.getPopup().setWidth(parseFloatToInt(xpp.nextText()));
                        }
                        else if (previousTag.equals("close"))
                        {
                            currentHotspot.getClose().setWidth(parseFloatToInt(xpp.nextText()));
                        }
                        else if (previousTag.equals("activearea"))
                        {
                            currentHotspot.getActiveArea().setWidth(parseFloatToInt(xpp.nextText()));
                        }
                        else if (previousTag.equals("horizontalpage") || previousTag.equals("verticalpage"))
                        {
                            // A page size is taken only when the width or height tag sits directly
                            // inside a horizontal or vertical page.
                            currentPage.setWidth(parseFloatToInt(xpp.nextText()));
                        }
                    }
                    else if (currentTag.equals("height"))
                    {
                        if (previousTag.equals("object"))
                        {
                            objectHeight = parseFloatToInt(xpp.nextText());
                        }
                        else if (previousTag.equals("contentcoordinates"))
                        {
                            currentScrollArea.setContentHeight(parseFloatToInt(xpp.nextText()));
                        }
                        else if (previousTag.equals("popup"))
                        {
                            currentHotspot.getPopup().setHeight(parseFloatToInt(xpp.nextText()));
                        }
                        else if (previousTag.equals("close"))
                        {
                            currentHotspot.getClose().setHeight(parseFloatToInt(xpp.nextText()));
                        }
                        else if (previousTag.equals("activearea"))
                        {
                            currentHotspot.getActiveArea().setHeight(parseFloatToInt(xpp.nextText()));
                        }
                        else if (previousTag.equals("horizontalpage") || previousTag.equals("verticalpage"))
                        {
                            currentPage.setHeight(parseFloatToInt(xpp.nextText()));
                        }
                    }
                    else if (currentTag.equals("storylink"))
                    {
                        // Built from the pending id and geometry and added to the innermost open
                        // container. The itemid and pageindex tags that follow set its target.
                        currentStorylink = new StoryLink(objectID, objectX, objectY, objectWidth, objectHeight);
                        currentContainer = containerStack.peek();
                        currentContainer.add(currentStorylink);
                    }
                    else if (currentTag.equals("itemid"))
                    {
                        currentStorylink.setItemId(Integer.parseInt(xpp.nextText()));
                    }
                    else if (currentTag.equals("pageindex"))
                    {
                        currentStorylink.setPageIndex(Integer.parseInt(xpp.nextText()));
                    }
                    else if (currentTag.equals("scrollarea"))
                    {
                        currentScrollArea = new ScrollArea(objectID, objectX, objectY, objectWidth, objectHeight);
                        currentContainer = containerStack.peek();
                        currentContainer.add(currentScrollArea);
                        // Objects that follow until the scroll area ends go into the scroll area's
                        // own list instead of the page's list.
                        containerStack.push(currentScrollArea.getElements());
                    }
                    else if (currentTag.equals("url"))
                    {
                        // The same url tag sets a different property for each parent: the video id
                        // under movie and the image name under activearea.
                        if (previousTag.equals("scrollarea"))
                        {
                            currentScrollArea.setUrl(xpp.nextText());
                        }
                        else if (previousTag.equals("movie"))
                        {
                            currentVideo.setVideoId(xpp.nextText());
                        }
                        else if (previousTag.equals("audio"))
                        {
                            currentAudio.setUrl(xpp.nextText());
                        }
                        else if (previousTag.equals("hotspot"))
                        {
                            currentHotspot.setUrl(xpp.nextText());
                        }
                        else if (previousTag.equals("popup"))
                        {
                            currentHotspot.getPopup().setUrl(xpp.nextText());
                        }
                        else if (previousTag.equals("close"))
                        {
                            currentHotspot.getClose().setUrl(xpp.nextText());
                        }
                        else if (previousTag.equals("activearea"))
                        {
                            currentHotspot.getActiveArea().setImageName(xpp.nextText());
                        }
                        else if (previousTag.equals("hyperlink"))
                        {
                            xpp.nextText();
                        }
                        else if (previousTag.equals("webelement"))
                        {
                            currentWebElement.setUrl(xpp.nextText());
                        }
                    }
                    else if (currentTag.equals("contentcoordinates"))
                    {
                    }

                    else if (currentTag.equals("movie"))
                    {
                        // Created from the pending geometry and added to the innermost container.
                        // The autoplay, autofullscreen and moviecontrols tags that follow
                        // configure it.
                        currentVideo = new VideoPage(objectID, objectX, objectY, objectWidth, objectHeight);
                        currentContainer = containerStack.peek();
                        currentContainer.add(currentVideo);
                    }
                    else if (currentTag.equals("autoplay"))
                    {
                        if (previousTag.equals("movie"))
                        {
                            // autoplay applies to the current movie or audio, chosen by the parent
                            // tag.
                            currentVideo.setAutoPlay(Boolean.parseBoolean(xpp.nextText()));
                        }
                        else if (previousTag.equals("audio"))
                        {
                            currentAudio.setAutoPlay(Boolean.parseBoolean(xpp.nextText()));
                        }
                    }
                    else if (currentTag.equals("autofullscreen"))
                    {
                        currentVideo.setAutoFullscreen(Boolean.parseBoolean(xpp.nextText()));
                    }
                    else if (currentTag.equals("moviecontrols"))
                    {
                        currentVideo.setShowControls(Boolean.parseBoolean(xpp.nextText()));
                    }
                    else if (currentTag.equals("backgroundaudio"))
                    {
                        currentAudio.setBackgroundAudio(Boolean.parseBoolean(xpp.nextText()));
                    }
                    else if (currentTag.equals("hotspot"))
                    {
                        // A hotspot joins the page's current group, or starts a new one if this is
                        // the page's first hotspot. It is added to the innermost container and
                        // then pushes its own element list.
                        currentHotspot = new Hotspot(objectID, objectX, objectY, objectWidth, objectHeight);
                        if (currentHotspotGroup == null)
                        {
                            currentHotspotGroup = new HotspotGroup();
                        }
                        currentHotspot.setGroup(currentHotspotGroup);
                        currentHotspotGroup.getHotspots().add(currentHotspot);
                        currentContainer = containerStack.peek();
                        currentContainer.add(currentHotspot);
                        containerStack.push(currentHotspot.getElements());
                    }
                    else if (currentTag.equals("autopopup"))
                    {
                        currentHotspot.setAutoPopup(Boolean.parseBoolean(xpp.nextText()));
                    }
                    else if (currentTag.equals("popup"))
                    {
                    }
                    else if (currentTag.equals("close"))
                    {
                        // A close or activearea tag gives the current hotspot a fresh part, which
                        // the nested coordinate and url tags then fill in.
                        currentHotspot.setClose(new CloseableImageOverlay());
                    }

                    else if (currentTag.equals("activearea"))
                    {
                        currentHotspot.setActiveArea(new ImageObject());
                    }
                    else if (currentTag.equals("slideshow"))
                    {
                        // Slides that follow are appended to this slideshow's items until another
                        // slideshow starts.
                        currentSlideshow = new SlideShowObject(objectID, objectX, objectY, objectWidth, objectHeight);
                        currentContainer = containerStack.peek();
                        currentContainer.add(currentSlideshow);
                    }
                    else if (currentTag.equals("slide"))
                    {
                        currentSlide = new LinkItem();
                        currentSlideshow.getItems().add(currentSlide);
                    }
                    else if (currentTag.equals("inpage"))
                    {
                        // inpage sets the slide's label. A fullscreen tag directly under slide
                        // sets its value.
                        currentSlide.setLabel(xpp.nextText());
                    }
                    else if (currentTag.equals("fullscreen"))
                    {
                        if (previousTag.equals("slide"))
                        {
                            currentSlide.setValue(xpp.nextText());
                        }
                        else if (previousTag.equals("image"))
                        {
                            xpp.nextText();
                        }
                    }
                    else if (currentTag.equals("image"))
                    {
                        new Image();
                    }
                    else if (currentTag.equals("link"))
                    {
                        // Only the activeelement and weblink object types produce an object here.
                        // For any other type the link tag is ignored.
                        if (objectType.equals("activeelement"))
                        {
                            currentWebviewObject = new WebViewObject(objectID, objectX, objectY, objectWidth, objectHeight);
                            currentWebviewObject.setUrl(xpp.nextText());
                            currentContainer = containerStack.peek();
                            currentContainer.add(currentWebviewObject);
                        }
                        else if (objectType.equals("weblink"))
                        {
                            currentWebLinkObject = new WebLinkObject(objectID, objectX, objectY, objectWidth, objectHeight);
                            currentWebLinkObject.setUrl(xpp.nextText());
                            currentContainer = containerStack.peek();
                            currentContainer.add(currentWebLinkObject);
                        }
                    }

                    else if (currentTag.equals("target"))
                    {
                        // "inline" creates an inline web view, while "popup" and "external" both
                        // create a web link, flagged true for popup and false for external. Any
                        // other value is ignored. An open webelement is required.
                        String s = xpp.nextText();

                        if (s.equals("inline"))
                        {
                            currentWebElement.setInlineObject(new WebViewObject(objectID, objectX, objectY, objectWidth, objectHeight));
                        }
                        else if (s.equals("popup"))
                        {
                            currentWebElement.setLinkObject(new WebLinkObject(objectID, objectX, objectY, objectWidth, objectHeight), true);
                        }
                        else if (s.equals("external"))
                        {
                            currentWebElement.setLinkObject(new WebLinkObject(objectID, objectX, objectY, objectWidth, objectHeight), false);
                        }
                    }
                    else if (currentTag.equals("allowzoom"))
                    {
                        currentWebElement.setZoomable(Boolean.parseBoolean(xpp.nextText()));
                    }
                    else if (currentTag.equals("allowpageswipe"))
                    {
                        // Only "horizontal" has an effect. It goes to the open web element, or,
                        // outside one, to the last web view created by a link tag.
                        String s = xpp.nextText();
                        if (s.equals("horizontal"))
                        {
                            if (currentWebElement != null)
                            {
                                currentWebElement.enableHorizontalPageSwipe();
                            }
                            else
                            {
                                currentWebviewObject.allowPageSwipe();
                            }
                        }
                        else if (s.equals("vertical"))
                        {
                        }
                        else if (s.equals("both"))
                        {
                        }
                    }
                    else if (currentTag.equals("openinternal"))
                    {
                        // Applies to the most recent web link object created by a link tag.
                        currentWebLinkObject.setOverlayMode(Boolean.parseBoolean(xpp.nextText()));
                    }
                    else if (currentTag.equals("audio"))
                    {
                        // Created from the pending geometry and added to the innermost container.
                        // The url, autoplay and backgroundaudio tags that follow fill it in.
                        currentAudio = new Audio(objectID, objectX, objectY, objectWidth, objectHeight);
                        currentContainer = containerStack.peek();
                        currentContainer.add(currentAudio);
                    }

                    else if (currentTag.equals("element"))
                    {
                        new Element();
                    }
                    else if (currentTag.equals("label"))
                    {
                        xpp.nextText();
                    }
                    else if (currentTag.equals("content"))
                    {
                        xpp.nextText();
                    }
                    else if (currentTag.equals("thumb"))
                    {
                        xpp.nextText();
                    }
                    else if (currentTag.equals("webelement"))
                    {
                        // Stays current until its own end tag clears it, which lets allowpageswipe
                        // tell whether it is inside a web element.
                        currentWebElement = new WebElement(objectID, objectX, objectY, objectWidth, objectHeight);
                        currentContainer = containerStack.peek();
                        currentContainer.add(currentWebElement);
                    }
                }
                else if (eventType == XmlPullParser.END_TAG)
                {
                    // At an end tag, getDepth() equals the depth of the matching start tag, so a
                    // shallower depth means the closing element had children. Its own name is
                    // popped back into currentTag and its parent into previousTag. Example: with x
                    // inside popup inside hotspot, </popup> at depth d+1 with stackHeigth d+2
                    // restores "popup" and "hotspot".
                    if (xpp.getDepth() < stackHeigth)
                    {
                        currentTag = eventStack.pop();
                        previousTag = eventStack.peek();
                        stackHeigth = xpp.getDepth();
                    }
                    // Closing one of these pops the innermost container, so later objects go back
                    // to the enclosing list. An element with no children reaches this test with
                    // its name still in currentTag.
                    if (currentTag.equals("page") || currentTag.equals("hotspot") || currentTag.equals("scrollarea"))
                    {
                        containerStack.pop();
                    }
                    if (currentTag.equals("webelement"))
                    {
                        currentWebElement = null;
                    }
                }
                // Advances past the current event. After a nextText call this skips that element's
                // end tag.
                eventType = xpp.next();
            }
        }
        catch (Exception e)
        {
            // Any failure, including malformed XML and NullPointerExceptions from tags in an
            // unexpected order, is only printed. The loop stops, and the partly built issue is
            // returned.
            e.printStackTrace();
        }
        Log.debug("Parser", "end of parse()");
        if (issue != null)
        {
            Log.debug("Parser", "issue " + issue.getTitle() + " with engineversion: " + issue.getEngineVersion() + " parsed");
        }

        return issue;
    }
}
