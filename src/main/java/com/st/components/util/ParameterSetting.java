package com.st.components.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.Key;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.StringTokenizer;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * classe de gestion des données de paramétrage
 * 
 */
public class ParameterSetting
{
	static final Logger LOGGER = LogManager.getLogger(ParameterSetting.class);
	
	private final static int filledSectionsCte = 0;
	private final static int sessionSectionsCte = 1;
	

	private LinkedHashMap m_filledSections = new LinkedHashMap();
	private LinkedHashMap m_sessionSections = new LinkedHashMap();
	private File m_clFile = null;
	private String m_sFileName = null;
	private boolean m_bModification = false;
	private boolean m_bFileExist = false;

	public ParameterSetting()
	{
	}

    /**
     * accède aux données dans le fichier
     * 
     * @param sFileName nom du fichier
     * @throws Exception si le format du paramètre n'est pas correct
     */
	public void load(String sFileName) throws Exception 
	{
		m_sFileName = null;
		m_bModification = false;
		m_bFileExist = false;
		m_filledSections.clear();
		m_sessionSections.clear();
		
		if (sFileName == null)
			return;
		
		// création du repertoire pour le fichier
		int iSlashIndex = sFileName.lastIndexOf("/");
		if (iSlashIndex >= 0) {
			String sPathName = sFileName.substring(0, iSlashIndex);
			m_clFile = new File(sPathName);
			if (!m_clFile.exists())
				m_clFile.mkdirs();
		}
		
		m_sFileName = sFileName;
		m_clFile = new File(sFileName);
		if (!m_clFile.exists())
			return;
		
		m_bFileExist = true;
		reload();
	}

    /**
     * charge en mémoire les paramètres du fichier
     * 
     * @throws Exception si une erreur survient lors de l'accès au fichier
     */
	public void reload() throws Exception {
		String sSectionName = null;
		String sLine;
		LinkedHashMap clSection = null;
		if (m_bFileExist && m_clFile.exists()) {
			try (BufferedReader clFileData = new BufferedReader(new InputStreamReader(new FileInputStream(m_clFile)))) {
			while ((sLine = clFileData.readLine()) != null) {
				sLine = sLine.trim();
				if (sSectionName == null) {
					if (sLine.startsWith("[") && sLine.endsWith("]")) {
						sSectionName = sLine.substring(1, sLine.length() - 1).trim();
						addSection(sSectionName, filledSectionsCte);
						clSection = getSection(sSectionName, filledSectionsCte);
					} else {
						throw new Exception("Invalid format: data found outside section");
					}
				} else if (sLine.startsWith("[")) {
					if (sLine.endsWith("]")) {
						sSectionName = sLine.substring(1, sLine.length() - 1).trim();
						addSection(sSectionName, filledSectionsCte);
						clSection = getSection(sSectionName, filledSectionsCte);
					} else {
						throw new Exception("Invalid format: no ending ] for section name");
					}
				} else
					addLineToSection(sLine, clSection);
			}
			}
		} else
			throw new Exception("File do not exist");
	}

    /**
     * indique si le fichier de paramètre est présent
     * 
     * @return boolean, true si le fichier est présent
     */
	public boolean isFileExist() {
		return m_bFileExist;
	}

    /**
     * sauvegarde le contenu des paramètres dans le fichier physique
     * 
     * @return boolean, true si la sauvegarde c'est bien déroulée
     */
	public boolean save()
	{
		if (m_bModification)
		{
			boolean bRet = true;
			if (m_sFileName == null)
				return false;
			File clFile = new File(m_sFileName);
			if (clFile.exists())
				try {
					bRet = FilesUtils.delete(clFile);
				} catch (IOException e) {
					bRet = false;
				}
			if (bRet)
			{
				BufferedWriter clFileData;
				try {
					clFileData = new BufferedWriter(new FileWriter(m_sFileName));
				}
				catch(IOException e) {
					LOGGER.info(e.getMessage());
					
					return false;
				}
				Iterator clSectionList = m_filledSections.keySet().iterator();
				String sSectionName;
				String sKeyName;
				String sLine;
				boolean bEndList = false;
				do {
					try {
						if (clSectionList.hasNext()) {
							sSectionName = (String)clSectionList.next();
							sLine = "[" + sSectionName + "]\r\n";
							clFileData.write(sLine);
							LinkedHashMap clSection = getSection(sSectionName, filledSectionsCte);
							Iterator cKeyList = clSection.keySet().iterator();
							boolean bEndSubList = false;
							do {
								try {
									if (cKeyList.hasNext()) {
										sKeyName = (String)cKeyList.next();
										sLine = sKeyName + "=" + clSection.get(sKeyName) + "\r\n";
										clFileData.write(sLine);
									} else
										bEndSubList = true;
								}
								catch(Exception e) {
									bEndSubList = true;
									bRet = false;
								}
							}
							while (!bEndSubList);
							clFileData.write("\r\n");
						} else
							bEndList = true;
					}
					catch(Exception e) {
						bEndList = true;
						bRet = false;
					}
				}
				while (!bEndList);
				
				try {
					clFileData.close();
					m_bModification = !bRet;
					m_bFileExist = true;
				}
				catch(IOException clEvent) {
					LOGGER.info(clEvent.getMessage());
					
					return false;
				}
			}
			return bRet;
		}
		return true;
	}

	/**
	 *  retourne la valeur d'une propriété lue dans le fichier de paramétrage 
	 *  
	 *  @param sSectionName, nom de la section  où se trouve la  property
	 *  @param sKey, nom de la property dont on demande la valeur
	 *  @return String, valeur de la propriété ou chaine vide si non trouvée.
	 */
	 public String getProperty(String sSectionName, String sKey) {
		String sValue = "";
		LinkedHashMap clSection = getSection(sSectionName, filledSectionsCte);
		if (clSection != null) {
			if (clSection.containsKey(sKey)) {
				sValue = (String) clSection.get(sKey);
			}
		}
		return sValue;
	}


	/**
	 *  retourne la valeur d'une propriété temporaire present uniquement en memoire (non sauvegardé dans le fichier, read only) 
	 *  
	 *  @param sSectionName, nom de la section  où se trouve la  property
	 *  @param key, nom de la property dont on demande la valeur
	 *  @return String, valeur de la propriété ou chaine vide si non trouvée.
	 */
	public String getSessionProperty(String sSectionName, String key) {
		String retValue = "";
		LinkedHashMap clSection = getSection(sSectionName, sessionSectionsCte);
		if (clSection != null) {
			if (clSection.containsKey(key)) {
				retValue = (String) clSection.get(key);
			}
		}
		return retValue;
	}

	/**
	 *  retourne la valeur d'une propriété temporaire present uniquement en memoire (non sauvegardé dans le fichier, read only) 
	 *  
	 *  @param sSectionName, nom de la section  où se trouve la  property
	 *  @param key, nom de la property dont on demande la valeur
	 *  @return Integer, valeur de la propriété ou "defaultValue" si non trouvée.
	 */
	public Integer getSessionProperty(String sSectionName, String key, Integer defaultValue) {
		Integer retValue = defaultValue ;
		LinkedHashMap clSection = getSection(sSectionName, sessionSectionsCte);
		if (clSection != null) {
			if (clSection.containsKey(key)) {
				String tmpValue = (String) clSection.get(key);
				try{		
					retValue = Integer.valueOf(tmpValue) ;
				}
				catch(Exception ex) {
					retValue = defaultValue ;
				}
			}
		}
		return retValue;
	}


	/**
	 * retourne la valeur d'une propriété lue dans le fichier de paramétrage et decryptée 
	 *  
	 * @param sSectionName, nom de la section  où se trouve la  property
	 * @param sKey, nom de la property dont on demande la valeur
	 * @return String, valeut de la property ou chaine vide si non trouvée.
	 */
	public String getCryptedProperty(String sSectionName, String sKey) {
		String sValue = "";
		LinkedHashMap clSection = getSection(sSectionName, filledSectionsCte);
		if (clSection != null) {
			if (clSection.containsKey(sKey)) {
				sValue = (String) clSection.get(sKey);
				if(!sValue.isEmpty())
				{
				  FieldCrypt clFieldCrypt = new ParameterSetting.FieldCrypt();
				  sValue = clFieldCrypt.decrypt((String) clSection.get(sKey));
				}
			}
		}
		return sValue;
	}

	/**
	 *  retourne la valeur d'une propriété lue dans le fichier de paramétrage 
	 *  
	 *  @param sSectionName, nom de la section  où se trouve la  property
	 *  @param sKey, nom de la property dont on demande la valeur
	 *  @param sDefaultValue, valeur par defaut 
	 *  @return String, valeur de la propriété ou sDefaultValue si non trouvée.
	 */
	public String getProperty(String sSectionName, String sKey, String sDefaultValue) {
		String sValue = sDefaultValue;
		LinkedHashMap clSection = getSection(sSectionName, filledSectionsCte);
		if (clSection != null) {
			if (clSection.containsKey(sKey)) {
				sValue = (String) clSection.get(sKey);
			}
		}
		return sValue;
	}

	/**
	 *  retourne la liste des clés d'une section
	 *  
	 *  @param sSectionName, nom de la section
	 *  @param sDefaultValue, valeur par defaut 
	 *  @return List<String>, clés de la section ou liste contenant sDefaultValue si section non trouvée.
	 */
	public List<String> getProperty(String sSectionName, String sDefaultValue,boolean b) {
		List<String> sValue = new ArrayList<String>();sValue.add(sDefaultValue);
		LinkedHashMap clSection = getSection(sSectionName, filledSectionsCte);
		if (clSection != null) {
			
				sValue.clear();
				Iterator it = clSection.keySet().iterator();
				while(it.hasNext()) {
					String sKey =(String)it.next() ;
					sValue.add(sKey);	
				}
				
			return sValue;
		}
		return sValue;
	}
	  
	/**
	 *  retourne la valeur d'une propriété lue dans le fichier de paramétrage et decryptée 
	 *  
	 *  @param sSectionName, nom de la section  où se trouve la  property
	 *  @param sKey, nom de la property dont on demande la valeur
	 *  @param sDefaultValue, valeur par defaut 
	 *  @return String, valeur de la propriété ou sDefaultValue si non trouvée.
	 */
	public String getCryptedProperty(String sSectionName, String sKey, String sDefaultValue) {
		String sValue = sDefaultValue;
		LinkedHashMap clSection = getSection(sSectionName, filledSectionsCte);
		if (clSection != null) {
			if (clSection.containsKey(sKey)) {
				sValue = (String) clSection.get(sKey);
				if(!sValue.isEmpty())
				{
				  FieldCrypt clFieldCrypt = new ParameterSetting.FieldCrypt();
				  sValue = clFieldCrypt.decrypt((String) clSection.get(sKey));
				}
			}
		}
		return sValue;
	}

	/**
	 * retourne la valeur entière d'une propriété lue dans le fichier de paramétrage 
	 *  
	 * @param sSectionName, nom de la section  ou se trouve la  property
	 * @param sKey, nom de la property dont on demande la valeur
	 * @param iDefaultValue, valeur par defaut 
	 * @return Integer, valeur de la propriété ou iDefaultValue si non trouvée ou si ce n'est pas un numérique.
	 */
	public Integer getProperty(String sSectionName, String sKey, Integer iDefaultValue) {
		Integer iValue = iDefaultValue;
		LinkedHashMap clSection = getSection(sSectionName, filledSectionsCte);
		if (clSection != null) {
			if (clSection.containsKey(sKey)) {
				String sValue = (String) clSection.get(sKey);
				try {
					iValue = Integer.valueOf(sValue);
				} catch(Exception clException) {
					iValue = iDefaultValue;	
				}
			}
		}
		return iValue;
	}

	/**
	 *  retourne la valeur entière d'une propriété lue dans le fichier de paramétrage 
	 *  
	 *  @param sSectionName, nom de la section   où se trouve la  property
	 *  @param sKey, nom de la property dont on demande la valeur
	 *  @param lDefaultValue, valeur par defaut 
	 *  @return Long, valeur de la propriété ou lDefaultValue si non trouvée ou si ce n'est pas un numérique.
	 */
	public Long getProperty(String sSectionName, String sKey, Long lDefaultValue) {
		Long lValue = lDefaultValue;
		LinkedHashMap clSection = getSection(sSectionName, filledSectionsCte);
		if (clSection != null) {
			if (clSection.containsKey(sKey)) {
				String sValue = (String) clSection.get(sKey);
				try {
					lValue = Long.valueOf(sValue);
				} catch(Exception clException) {
					lValue = lDefaultValue;	
				}
			}
		}
		return lValue;
	}
	
	/**
	 *  ajoute une propriété lue dans le fichier de paramétrage
	 *  
	 *  @param sSectionName, nom de la section  où se trouve la  property
	 *  @param sKey, nom de la property dont on demande la valeur
	 *  @param sValue, nouvelle valeur 
	 */
	public void setProperty(String sSectionName, String sKey, String sValue, int sectionType)
	{
		if (sSectionName == null || sKey == null || sValue == null)
			return;
		
		LinkedHashMap clSection = getSection(sSectionName, sectionType);
		if (clSection == null)
		{
			addSection(sSectionName, sectionType);
			clSection = getSection(sSectionName, sectionType);
		}
		if (sValue.isEmpty())
		{
			if (clSection.containsKey(sKey))
				clSection.remove(sKey);
		}
		else
			clSection.put(sKey, sValue);
		if(sectionType==ParameterSetting.filledSectionsCte) {
			m_bModification = true;
		}
	}

	public void setProperty(String sectionName,String key,String value) {
		setProperty(sectionName, key, value,ParameterSetting.filledSectionsCte);
	}
	
	public void setSessionProperty(String sectionName,String key,String value) {
		setProperty(sectionName, key, value,ParameterSetting.sessionSectionsCte);
	}
	
	/**
	 *  supprime les valeurs d'une section
	 * 
	 *  @param sSectionName, nom de la section a nettoyer
	 */
	public boolean cleanProperty(String sSectionName)
	{
		boolean bRet = false;

		if (m_filledSections.containsKey(sSectionName))
		{
			m_filledSections.remove(sSectionName);
			m_bModification = true;
			bRet = true;
		}
		return bRet;
	}
	
	/**
	 *  ajoute une property cryptée
	 *  
	 *  @param sSectionName, nom de la section  où ce trouve la  property
	 *  @param sKey, nom de la property dont on demande la valeur
	 *  @param sValue, nouvelle valeur 
	 */
	public void setCryptedProperty(String sSectionName, String sKey, String sValue)
	{
		ParameterSetting.FieldCrypt clFieldCrypt = new ParameterSetting.FieldCrypt();
		setProperty(sSectionName, sKey, clFieldCrypt.crypt(sValue),ParameterSetting.filledSectionsCte);
	}

	/**
	 *  ajoute à la section une ligne "clé=valeur" tokenisée
	 *  
	 *  @param sLine, ligne lue dans le fichier
	 *  @param clSection
	 */
	private void addLineToSection(String sLine, LinkedHashMap clSection) throws Exception 
	{
		if (sLine == null)
			return;
		if (clSection == null)
			throw new Exception("No section found to add data");
		sLine = sLine.trim();
		if (sLine.startsWith(";"))
			return;
		if (sLine.length() == 0)
			return;
		StringTokenizer clStringToken = new StringTokenizer(sLine, "=");
		if (clStringToken.countTokens() < 2)
			if (clStringToken.countTokens() == 1)
				return;
			else
				throw new Exception("Invalid format of data: " + sLine);
		String sKey = clStringToken.nextToken().trim();
		for (int iIndex = 0; iIndex < sKey.length(); iIndex++)
			if (Character.isWhitespace(sKey.charAt(iIndex)))
				throw new Exception("Invalid format of data: " + sLine);
		String sValue = clStringToken.nextToken("").substring(1).trim();
		clSection.put(sKey, sValue);
	}

	
	
	/**
	 *  crée une section
	 *  
	 *  @param sSectionName , nom de la section à créer
	 */
	private void addSection(String sSectionName, int sectionType)
	{
		if (sSectionName == null)
			return;
		LinkedHashMap clSection = getSection(sSectionName, sectionType);
		if (clSection == null) {
			clSection = new LinkedHashMap();
			switch (sectionType) {
				case filledSectionsCte:
					m_filledSections.put(sSectionName, clSection);
					break;
				case sessionSectionsCte:
					m_sessionSections.put(sSectionName, clSection);
					break;
				default:
					LOGGER.error("Unknown section type: "+sectionType);
					break;
			}
		}
	}

	
	/**
	 *  accèsseur sur la section
	 *  
	 *  @param  aSectionName, nom de la section à acceder
	 *  @return LinkedHashMap, la section concernée
	 */
	private LinkedHashMap getSection(String aSectionName, int sectionType) {
		switch (sectionType) {
			case filledSectionsCte:
				return(LinkedHashMap) m_filledSections.get(aSectionName);
			case sessionSectionsCte:
				return(LinkedHashMap) m_sessionSections.get(aSectionName);
			default:
				LOGGER.error("Unknown section type: "+sectionType);
				break;
		}
		return null;
	}
	
	
	//=================== sous classe qui permet le cryptage/decryptage des paramètres
	/**
	 * encryptage/décryptage des champs décrits comme cryptés dans le fichier de paramétrage
	 */
	private class FieldCrypt {
	
		private static final int KEY_SIZE = 64;
		private Key m_clSecretKey = null;  // generated or from encrypted string
	
		/**
		 * génère une nouvelle clef
		 */
		private void generateKey(int iKeySize) {
			try {
				KeyGenerator clKeyGen = KeyGenerator.getInstance("Blowfish");
				clKeyGen.init(iKeySize);
				m_clSecretKey = clKeyGen.generateKey(); //création d'une clef
			} catch (Exception e) {
				LOGGER.info(e);
			}
		}
	
		/**
		 * encryptage du paramètre
		 */
		private String crypt(String sTextToCrypt) {
			byte[] bPlainText = sTextToCrypt.getBytes();
			String sResult = "";
			generateKey(KEY_SIZE);
			try {
				Cipher clCipher = Cipher.getInstance("Blowfish");
				clCipher.init(Cipher.ENCRYPT_MODE, m_clSecretKey);
				sResult = byteToString(m_clSecretKey.getEncoded());
				sResult += byteToString(clCipher.doFinal(bPlainText)); 
			} catch(Exception clEvent) {
				LOGGER.error(clEvent);
			}
			return sResult;
		}
	
		/**
		 * décryptage du paramètre
		 */
		private String decrypt(String sCiphertext) {
			String sResult = "";
			byte[] clKey;
	
			if (!sCiphertext.isEmpty()) {
				clKey = stringToBytes(sCiphertext);
				if (clKey != null) {
					m_clSecretKey = new SecretKeySpec(clKey, "Blowfish");
					byte[] clCipherText = stringToBytes(sCiphertext.substring((clKey.length + 1) * 2));
					try {
						Cipher clCipher = Cipher.getInstance("Blowfish");
						clCipher.init(Cipher.DECRYPT_MODE, m_clSecretKey);
						sResult = new String(clCipher.doFinal(clCipherText));
					} catch (Exception clEvent) {
						LOGGER.info(clEvent);
					}
				}
			}
			return sResult;
		}
	
		/*
		 * struct of CipherText = Key Length(in hex) + Key + CipherText
		 */
		private String byteToString(byte[] bByteTab) {
			String sResult = "";
	
			if (bByteTab.length != 0) {
				String sHexa = Integer.toHexString(bByteTab.length);
	
				if (sHexa.length() == 1)
					sResult += "0" + sHexa;
				else
					sResult += sHexa.substring(sHexa.length() - 2);
				for (int iIndex = 0; iIndex < bByteTab.length; iIndex++) {
					sHexa = Integer.toHexString(bByteTab[iIndex]);
					if (sHexa.length() == 1)
						sResult += "0" + sHexa;
					else
						sResult += sHexa.substring(sHexa.length() - 2);
				}
			}
			return sResult;
		}
	
		private byte[] stringToBytes(String sString) {
			byte[] sByteTab = null;
			String sByte;
			int iIndex = 0, iCount = 0;
	
			if (!sString.isEmpty()) {
				Integer iLength = 0;
				sByte = "0x" + sString.substring(iIndex, iIndex + 2);
				iLength = decodeString(sByte);
				if (iLength != 0)
					if (iLength * 2 < sString.length()) {
						sByteTab = new byte[iLength];
						while (iCount < iLength) {
							iIndex += 2;
							sByte = "0x" + sString.substring(iIndex, iIndex + 2);
							sByteTab[iCount++] = decodeString(sByte).byteValue();
						}
					}
			}
			return sByteTab;
		}
	
		private Integer decodeString(String sString) {
			Integer iRet = 0;
			try {
				iRet = Integer.decode(sString);
			} catch (NumberFormatException clExcept) {
				iRet = 0;
			}
			return iRet;
		}
	}
	
}
