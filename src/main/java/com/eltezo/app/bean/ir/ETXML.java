/*
 * Saves an ETPage tree of groups, devices and keys to an XML file and rebuilds the tree from that
 * file. save and load each point the shared m_xml_file field at a path, then call write or read,
 * which both use that field; a direct call to read uses whatever path was set last. write emits
 * nested ETPage, ETGroup, ETDevice and ETKey elements whose data sits in attributes. read runs a
 * SAX parse in which ETHandler empties the page and rebuilds the same hierarchy from those
 * attributes, so attribute names on both sides must stay in step.
 */
package com.eltezo.app.bean.ir;

import android.util.Xml;

import com.eltezo.ir.etclass.AIR;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlSerializer;

public class ETXML
{
	@SuppressWarnings("unused")
	private static final String TAG = "ETXML";
	/**
	 * Path used by both write and read; only load and save set it.
	 */
	private File m_xml_file = null;
	
	/**
	 * A missing file is not an error: the method returns and leaves the page unchanged, because
	 * the group list is cleared only when a parse begins.
	 */
	public void load(String file, ETPage page) throws Exception{
    	m_xml_file = new File(file);
    	if(!m_xml_file.exists()){
    		return;
    	}
    	else{
    		read(page);
    	}
    }
	
	/**
	 * Creates the file if it is absent, then overwrites its whole content with the page.
	 */
	public void save(String file, ETPage page) throws Exception{
    	m_xml_file = new File(file);
    	if(!m_xml_file.exists()){
    		m_xml_file.createNewFile();
    	}
    	write(page);
    }
	
	/**
	 * Writes one element per object, nested as page, groups, devices, keys. Numbers are written as
	 * decimal text and the key value as a hex string from Tool.BytesToHexString, which the handler
	 * parses back.
	 */
	@SuppressWarnings("resource")
	private void write(ETPage page) throws Exception{
        FileOutputStream fos = new FileOutputStream(m_xml_file);
        try {
        XmlSerializer serializer = Xml.newSerializer();
        serializer.setOutput(fos, "UTF-8");
        serializer.startDocument(null, Boolean.valueOf(true));
        serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);  
        
        serializer.startTag(null, "ETPage");
        for(ETGroup group : page.GetGroupList()){
        	serializer.startTag(null, "ETGroup");
	        serializer.attribute(null, "name", group.GetGroupName());
	        serializer.attribute(null, "type", Integer.valueOf(group.GetGroupType()).toString());
	        serializer.attribute(null, "res", Integer.toString(group.GetGroupRes()));
	        serializer.attribute(null, "uid", Integer.toString(group.GetUid()));
	        serializer.attribute(null, "locationId", Integer.toString(group.GetLocationId()));
	        
	        for(ETDevice device : group.GetDeviceList()){
	        	serializer.startTag(null, "ETDevice");
		        serializer.attribute(null, "name", device.GetDeviceName());
		        serializer.attribute(null, "type", Integer.valueOf(device.GetDeviceType()).toString());
		        serializer.attribute(null, "state", Integer.valueOf(device.GetDeviceState()).toString());
		        serializer.attribute(null, "res", Integer.valueOf(device.GetDeviceRes()).toString());
		        
		        serializer.attribute(null, "brandindex", Integer.valueOf(device.GetBrandIndex()).toString());
		        serializer.attribute(null, "brandpos", Integer.valueOf(device.GetBrandPos()).toString());
		        serializer.attribute(null, "codegroupindex", Integer.valueOf(device.GetCodeGroupIndex()).toString());
		        
		        // A null command string is written as the fixed text "0a", so after a reload the
		        // device holds that string instead of null.
		        if(device.GetCmdData() == null){
		        	serializer.attribute(null, "cmddata", "0a");
		        }
		        else{
		        	serializer.attribute(null, "cmddata", device.GetCmdData());
		        }
		        
		        for(ETKey key : device.getKeyList()){
		        	serializer.startTag(null, "ETKey");
			        serializer.attribute(null, "id", Long.valueOf(key.GetKeyId()).toString());
			        
			        String keyname = key.GetKeyName();
			        // An image key stores only its res attribute and a text key only its name; the
			        // isimage attribute written below tells the reader which of the two to look
			        // for.
			        if(key.isImage()){
				        serializer.attribute(null, "res", Integer.valueOf(key.GetKeyRes()).toString());
			        }
			        else{
			        	// A null name is written as the literal text "null" and comes back from a
			        	// reload as that string.
			        	if(keyname == null){
			        		keyname = "null";
			        	}
			        	serializer.attribute(null, "name", keyname);
			        }
			        
			        serializer.attribute(null, "x", Float.valueOf(key.GetX()).toString());
			        serializer.attribute(null, "y", Float.valueOf(key.GetY()).toString());
			        
			        byte[] value = key.GetKeyValue();
			        // A null value is replaced by a one-byte array holding the character '0', so
			        // the value attribute is always present.
			        if(value == null){
			        	value = new byte[]{'0'};
			        }
			        serializer.attribute(null, "value", Tool.BytesToHexString(value));
			        serializer.attribute(null, "key", Integer.valueOf(key.GetKey()).toString());
			        serializer.attribute(null, "row", Integer.valueOf(key.GetRow()).toString());
			        serializer.attribute(null, "col", Integer.valueOf(key.GetCol()).toString());
			        serializer.attribute(null, "width", Integer.valueOf(key.GetWidth()).toString());
			        serializer.attribute(null, "height", Integer.valueOf(key.GetHeight()).toString());
			        
			        serializer.attribute(null, "isimage", Boolean.toString(key.isImage()));
			        serializer.attribute(null, "isused", Boolean.toString(key.isUsed()));
			        
			        serializer.endTag(null, "ETKey");
		        }
	        	serializer.endTag(null, "ETDevice");
	        }
	        
	        serializer.endTag(null, "ETGroup");
        }
        serializer.endTag(null, "ETPage");
        serializer.endDocument();
        serializer.flush();
        fos.flush();
        } finally {
        fos.close();
        }
    }
	
	/**
	 * SAX callback that rebuilds the page. startElement creates the object for each tag and
	 * endElement attaches it to its parent, so the current group and device fields must still
	 * refer to the enclosing elements when a child closes. This depends on keys sitting inside
	 * devices, and devices inside groups, as write nests them.
	 */
	private class ETHandler extends DefaultHandler 
	{	
		private StringBuilder builder;
		private ETPage mPage;
		private ETGroup mGroup;
		private ETDevice mDevice;
		private ETKey mKey;
		
		/**
		 * Clears the page's groups when the handler is built, before parsing starts, so a parse
		 * that fails partway leaves only the groups whose end tags were reached.
		 */
		public ETHandler(ETPage page){
			mPage = page;
			mPage.GetGroupList().clear();
		}
		
		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
			
			builder = new StringBuilder();
		}
		
		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);
			
			if(localName.equals("ETPage")){
				
			}
			else if(localName.equals("ETGroup")){
				mGroup = new ETGroup();
				String grpname = attributes.getValue("name");
				// Integer.parseInt throws NumberFormatException when an attribute is missing
				// (getValue gives null) or is not decimal, and that aborts the whole parse.
				int grptype = Integer.parseInt(attributes.getValue("type"));
				int grpres = Integer.parseInt(attributes.getValue("res"));
				int uid = Integer.parseInt(attributes.getValue("uid"));
				int locationId = Integer.parseInt(attributes.getValue("locationId"));
				
				mGroup.SetGroupName(grpname);
				mGroup.SetGroupType(grptype);
				mGroup.SetGroupRes(grpres);
				mGroup.SetUid(uid);
				mGroup.SetLocationId(locationId);
			}
			else if(localName.equals("ETDevice")){
				String devname = attributes.getValue("name");
				int devtype = Integer.parseInt(attributes.getValue("type"));
				int devres = Integer.parseInt(attributes.getValue("res"));
				int devstate = Integer.parseInt(attributes.getValue("state"));
				
				int brandindex = Integer.parseInt(attributes.getValue("brandindex"));
				int brandpos = Integer.parseInt(attributes.getValue("brandpos"));
				int codegroupindex = Integer.parseInt(attributes.getValue("codegroupindex"));
				String cmddata = attributes.getValue("cmddata");
				
				// this device type is backed by an ETAirDevice
				if(devtype != 33554433){
					mDevice = new ETDevice();
				}
				else{
					mDevice = new ETAirDevice(new AIR());
				}
				mDevice.SetDeviceName(devname);
				mDevice.SetDeviceType(devtype);
				mDevice.SetDeviceRes(devres);
				mDevice.SetDeviceState(devstate);
				mDevice.SetBrandIndex(brandindex);
				mDevice.SetBrandPos(brandpos);
				mDevice.SetCodeGroupIndex(codegroupindex);
				mDevice.SetCmdData(cmddata);
			}
			else if(localName.equals("ETKey")){
				mKey = new ETKey();
				long keyid = Long.parseLong(attributes.getValue("id"));
				float keyx = Float.parseFloat(attributes.getValue("x"));
				float keyy = Float.parseFloat(attributes.getValue("y"));	
				
				byte[] keyvalue = null;
				// A value that Tool.HexStringToBytes rejects is only logged; the key is still
				// built and added with a null value.
				try {
					keyvalue = Tool.HexStringToBytes(attributes.getValue("value"));
				} 
				catch (Exception e) {
					e.printStackTrace();
				}
				
				int keykey = Integer.parseInt(attributes.getValue("key"));				
				int keycolid = Integer.parseInt(attributes.getValue("col"));
				int keyrowid = Integer.parseInt(attributes.getValue("row"));	
				int keywidth = Integer.parseInt(attributes.getValue("width"));
				int keyheight = Integer.parseInt(attributes.getValue("height"));		
				// Boolean.parseBoolean gives true only for the text "true", ignoring case, so a
				// missing flag reads as false.
				boolean isused = Boolean.parseBoolean(attributes.getValue("isused"));			
				boolean isimage = Boolean.parseBoolean(attributes.getValue("isimage"));
				
				mKey.SetCol(keycolid);
				mKey.SetKey(keykey);
				mKey.SetKeyId(keyid);
				// Matches write: the isimage flag decides whether res or name is read, and the
				// other attribute is never consulted.
				if(isimage){
					int keyres = Integer.parseInt(attributes.getValue("res"));	
					
					mKey.SetKeyRes(keyres);
				}else{
					String keyname = attributes.getValue("name");
					mKey.SetKeyName(keyname);
				}
				
				
				mKey.SetKeyValue(keyvalue);
				mKey.SetPos(keyx, keyy);
				mKey.SetRow(keyrowid);
				mKey.SetWidth(keywidth);
				mKey.SetHeight(keyheight);
				
				if(isused){
					mKey.SetUse();
				}
				else{
					mKey.SetNotUse();
				}
			}
			
			// Empties the text buffer at every start tag, so characters collects only the text
			// that follows the latest tag.
			builder.setLength(0);
		}
		
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			
			builder.append(ch, start, length);
		}
		
		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);
			
			// Keys go to the current device, devices to the current group and groups to the page,
			// each at the moment its element closes.
			if(localName.equals("ETKey")){
				mDevice.AddKey(mKey);
			}
			else if(localName.equals("ETDevice")){
				mGroup.GetDeviceList().add(mDevice);
			}
			else if(localName.equals("ETGroup")){
				mPage.GetGroupList().add(mGroup);
			}
		}
	}
	
	public void read(ETPage page) throws Exception
	{
	    SAXParserFactory factory = SAXParserFactory.newInstance();
	    // the handler matches localName, which a parser fills only when namespace-aware
	    factory.setNamespaceAware(true);
	    SAXParser parser = factory.newSAXParser();
	    // The handler empties the page here, before the file is opened, so a file that cannot be
	    // opened still leaves the page with no groups.
	    ETHandler handler = new ETHandler(page);
	    
	    FileInputStream is = new FileInputStream(m_xml_file);
	    try {
	    parser.parse(is, handler);
	    } finally {
	    is.close();
	    }
	}
}
