/*
 * Pulls element text out of XML strings, usually SOAP responses, using StAX readers with external
 * entities turned off. Elements are matched by local name, so namespace prefixes are ignored. Two
 * methods copy text into bean properties through PropertyUtils, pairing xmlNames[i] with
 * dtoNames[i] by position. Of the rest, one returns a single value, one strips entities and line
 * feeds, and one hands a positioned reader to JAXB.
 */
package com.quamevia.servicios;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.events.XMLEvent;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.beanutils.PropertyUtils;

public class ParseUtils {
  
  /**
   * Only the first element named rootElement is read. Listed fields inside it are set, and those
   * outside it or in later copies are ignored. With no such element nothing is set.
   */
  public static void obtenerValoresElementoXmlEnObjeto(final String soapResponse, 
      final String rootElement, final String xmlNames[], final String dtoNames[], Object resp) 
      throws Exception {
    
    XMLInputFactory inputFactory = XMLInputFactory.newInstance();
    inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
    List<String> lstFields = Arrays.asList(xmlNames);
    InputStream in = new ByteArrayInputStream(soapResponse.getBytes("UTF-8"));
    XMLEventReader eventReader = inputFactory.createXMLEventReader(in);
    int i = 0;
    String fieldName = "";
    String fieldValue = "";
    while (eventReader.hasNext()) {
      XMLEvent event = eventReader.nextEvent();
      if (!event.isStartElement() || 
        !rootElement.equals(event.asStartElement().getName().getLocalPart())) {
        continue;
      }
      // Loops until the end tag with rootElement's local name. A nested element with that same
      // name would end the scan at its own end tag.
      do {
        event = eventReader.nextEvent();
        if (event.isStartElement() && 
            lstFields.contains(event.asStartElement().getName().getLocalPart())) {
          
          // indexOf returns the first position, so a name listed twice always maps to the earlier
          // dtoNames entry. dtoNames must be at least as long as xmlNames.
          i = lstFields.indexOf(event.asStartElement().getName().getLocalPart());
          event = eventReader.nextEvent();
          
          // Only the event right after the start tag becomes the value. An empty element such as
          // <a/> yields its end tag at once and so gives the empty string. A child start tag in
          // that place makes asCharacters throw ClassCastException.
          if (!event.isEndElement()) {
            fieldValue = event.asCharacters().getData();
          } else {
            fieldValue = "";
          }
          fieldName = dtoNames[i];
          PropertyUtils.setProperty(resp, fieldName, fieldValue);
        }
      } while (!event.isEndElement() || 
        !rootElement.equals(event.asEndElement().getName().getLocalPart()));
      // Stops after the first root element, so later matches cannot overwrite its values.
      break;
    }
    return;
  }
  
  /**
   * Scans the whole document and every matching element sets its property, so with two <id>
   * elements the bean keeps the second value.
   */
  public static void obtenerValoresTagsXml(final String soapResponse, 
      final String xmlNames[], final String dtoNames[], Object resp)
      throws Exception {
    
    XMLInputFactory inputFactory = XMLInputFactory.newInstance();
    inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
    List<String> lstFields = Arrays.asList(xmlNames);
    InputStream in = new ByteArrayInputStream(soapResponse.getBytes("UTF-8"));
    XMLEventReader eventReader = inputFactory.createXMLEventReader(in);
    
    int i = 0;
    String fieldName = "";
    String fieldValue = "";
    while (eventReader.hasNext()) {
      XMLEvent event = eventReader.nextEvent();
      if (event.isStartElement() && 
          lstFields.contains(event.asStartElement().getName().getLocalPart())) {
        
        i = lstFields.indexOf(event.asStartElement().getName().getLocalPart());
        event = eventReader.nextEvent();
        
        if (!event.isEndElement()) {
          fieldValue = event.asCharacters().getData();
        } else {
          fieldValue = "";
        }
        fieldName = dtoNames[i];
          PropertyUtils.setProperty(resp, fieldName, fieldValue);
      }
    }
    return;
  }
  
  /**
   * Returns the text of the first element with that local name, or the empty string when that
   * element is empty or absent.
   */
  public static String obtenerValorTagXml(final String soapResponse,
      final String xmlName) throws Exception {
    
    XMLInputFactory inputFactory = XMLInputFactory.newInstance();
    inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
    InputStream in = new ByteArrayInputStream(soapResponse.getBytes("UTF-8"));
    XMLEventReader eventReader = inputFactory.createXMLEventReader(in);
    String fieldValue = "";
    while (eventReader.hasNext()) {
      XMLEvent event = eventReader.nextEvent();
      if (event.isStartElement() && 
          xmlName.equals(event.asStartElement().getName().getLocalPart())) {
        event = eventReader.nextEvent();
        if (!event.isEndElement()) {
          fieldValue = event.asCharacters().getData();
        } else {
          fieldValue = "";
        }
        return fieldValue;
      }
    }
    return fieldValue;
  }
  
  public static String limpiarXml(String xmlResponse) throws Exception {
    String nuevoXML = xmlResponse;
    // Entities become literal characters; &lt; and &gt; are removed rather than decoded, so the
    // result is no longer parseable markup.
    String arrReemplazos[][] = {
      {"&#xC1;", "Á"}, {"&#xC9;", "É"}, {"&#xCD;", "Í"}, {"&#xD3;", "Ó"},
      {"&#xDA;", "Ú"}, {"&#xE1;", "á"}, {"&#xE9;", "é"}, {"&#xED;", "í"},
      {"&#xF3;", "ó"}, {"&#xFA;", "ú"}, {"&#xD1;", "Ñ"}, {"&#xF1;", "ñ"},
      {"&#xDC;", "Ü"}, {"&#xFC;", "ü"}, {"&lt;", ""}, {"&gt;", ""}, {"&quot;", "\""}, {"&amp;quot;", "\""}
    };
    for (int i = 0; i < arrReemplazos.length; i++) {
      nuevoXML = nuevoXML.replace(arrReemplazos[i][0], arrReemplazos[i][1]);
    }
    // replaceAll treats "\n" as a regex for a line feed only, so carriage returns stay: "a\r\nb"
    // becomes "a\rb".
    return nuevoXML.replaceAll("\n", "");
  }
  
  /**
   * @param soapResponse respuesta del servicio web
   * @param dtoClass clase dto en la cual se parseara la respuesta
   * @param resultName nombre de la etiqueta respuesta del soapResponse que 
   *        indica en primer nivel
   * @return objeto dto con las respuesta
   * @throws XMLStreamException
   * @throws JAXBException
   */
  public static <T> T convertirXmlAObjeto(final String soapResponse, Class<T> dtoClass, 
          String resultName) throws XMLStreamException, JAXBException {
    StringReader xmlResponse = new StringReader(soapResponse);
    XMLInputFactory inputFactory = XMLInputFactory.newFactory();
    inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
    StreamSource source = new StreamSource(xmlResponse);
    XMLStreamReader reader = inputFactory.createXMLStreamReader(source);
    // Advances until the reader sits on the start tag named resultName, because unmarshal(reader,
    // type) binds from the current element. If that name never occurs, the loop ends at the end of
    // the document.
    while (reader.hasNext()) {
      if (reader.isStartElement() && reader.getLocalName().equals(resultName)) {
        break;
      }
      reader.next();
    }
    JAXBContext context = JAXBContext.newInstance(dtoClass);
    Unmarshaller unmarshaller = context.createUnmarshaller();
    // Passing dtoClass as the declared type binds the element whatever its name, so dtoClass needs
    // no matching root element annotation.
    JAXBElement<T> jb = unmarshaller.unmarshal(reader, dtoClass);
    reader.close();
    return jb.getValue();
  }
}
