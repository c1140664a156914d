package com.lordara.provider.crypto.dh;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.useful.ASN1Object;
import com.lordara.cryptox.spec.DHParameterSpec;

import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/*
    Algorithm parameters for Diffie-Hellman
*/
public class DHParameters extends AlgorithmParametersSpi
{
	private static final String strings[];

	// Decodes the string table used by this class
	static 
	{
		String[] decoded;
		String[] target = decoded = new String[7];
		int index = 0;
		String encoded = "";
		int state = -1;
		decode:
		while (true)
		{
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int pos = 0;
			int ready;
			if (length == 1)
			{
				ready = 0;
			}
			else
			{
				ready = 1;
			}
			while (true)
			{
				if (ready == 0)
				{
					char[] source = chars;
					int at = pos;
					while (true)
					{
						char c = chars[at];
						int key;
						switch (pos % 5)
						{
						case 0:
							key = 94;
							break;
						case 1:
							key = 53;
							break;
						case 2:
							key = 39;
							break;
						case 3:
							key = 124;
							break;
						default:
							key = 44;
							break;
						}
						chars[at] = (char) (c ^ key);
						pos++;
						if (length != 0)
						{
							break;
						}
						chars = source;
						at = length;
					}
					chars = source;
					ready = 1;
					continue;
				}
				if (length <= pos)
				{
					String value = new String(chars).intern();
					switch (state)
					{
					case 0:
						target[index] = value;
						encoded = "";
						target = decoded;
						state = 1;
						index = 2;
						continue decode;
					case 1:
						target[index] = value;
						encoded = "";
						target = decoded;
						state = 2;
						index = 3;
						continue decode;
					case 2:
						target[index] = value;
						encoded = "";
						target = decoded;
						state = 3;
						index = 4;
						continue decode;
					case 3:
						target[index] = value;
						encoded = "";
						target = decoded;
						state = 4;
						index = 5;
						continue decode;
					case 4:
						target[index] = value;
						encoded = "";
						target = decoded;
						state = 5;
						index = 6;
						continue decode;
					case 5:
						target[index] = value;
						strings = decoded;
						break decode;
					default:
						target[index] = value;
						encoded = "";
						target = decoded;
						state = 0;
						index = 1;
						continue decode;
					}
				}
				ready = 0;
			}
		}
	}

	protected BigInteger G;
	protected BigInteger P;
	protected int l = 0;

	@Override
	protected byte[] engineGetEncoded() throws IOException
	{
		try 
		{
			return (new DHParameterData(P, G, l)).getEncoded();
		}
		catch (ASN1Exception ex) 
		{
			throw new IOException(ex.toString());
		}
	}

	@Override
	protected byte[] engineGetEncoded(String format) throws IOException
	{
		return engineGetEncoded();
	}

	@Override
	protected AlgorithmParameterSpec engineGetParameterSpec(Class specClass) throws InvalidParameterSpecException
	{
		Class cls;
		try 
		{
			cls = Class.forName(strings[1]);

			if (!cls.isAssignableFrom(specClass)) 
			{
				throw new InvalidParameterSpecException(strings[2]);
			}
			return new DHParameterSpec(P, G, this.l);
		}
		catch(ClassNotFoundException ex)
		{
			throw new InvalidParameterSpecException(strings[0]+ex.getMessage());
		}
	}

	@Override
	protected void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException
   	{
        if (!(paramSpec instanceof DHParameterSpec)) 
    		throw new InvalidParameterSpecException(strings[3]);

        this.P = ((DHParameterSpec)paramSpec).getP();
        this.G = ((DHParameterSpec)paramSpec).getG();
        this.l = ((DHParameterSpec)paramSpec).getL();
    }

	@Override
	protected void engineInit(byte[] data) throws IOException
	{
		DHParameterData dhParam;
		try 
		{
			dhParam = new DHParameterData(data);
			this.P = dhParam.getP();
			this.G = dhParam.getG();
			this.l = dhParam.getL();
		}
		catch (Exception ex) 
		{
			throw new IOException(ex.toString());
		}
    }

	@Override
	protected void engineInit(byte[] data, String format) throws IOException
	{
		engineInit(data);
	}

	@Override
	protected String engineToString()
	{
		return strings[5] + this.P.toString() + strings[6] +l + strings[4] +this.G.toString() + "\n";
	}

	public class DHParameterData extends ASN1Object
	{

		private BigInteger prime = null;
		private BigInteger generator = null;
		private BigInteger privateValueLength = null;

		public DHParameterData()
		{
		}

		public DHParameterData(BigInteger prime, BigInteger generator, int privateValueLength)
		{
			this.prime = prime;
			this.generator = generator;

			if(privateValueLength != 0)
				this.privateValueLength = BigInteger.valueOf(privateValueLength);

			modified = true;
		}

		protected DHParameterData(byte[] encoding) throws ASN1Exception
		{	
			ASN1Decoder dec = new DERDecoder(encoding);
			decode(dec);
			this.encoded = encoding.clone();
			modified = false;
		}		   
		
		@Override
		public void decode(ASN1Decoder dec) throws ASN1Exception
		{
			int seq;

			seq = dec.decodeSequence();

			prime = dec.decodeInteger();
			generator = dec.decodeInteger();

			if(dec.nextIsOptional(ASN1Tag.INTEGER))
			{
				privateValueLength = new BigInteger("");

				if(KeySpecificInfo.strictFlag != 0)
					privateValueLength = dec.decodeInteger();
			}
			else
				privateValueLength = dec.decodeInteger();

			if(!dec.nextIsOptional(ASN1Tag.INTEGER))
			{
				dec.decodeInteger();
			}

			if(!dec.nextIsOptional(ASN1Tag.SEQUENCE))
			{
				int innerSeq;
					
				innerSeq= dec.decodeSequence();

				dec.decodeBitString();
				dec.decodeInteger();

				dec.endOf(innerSeq);
			}
			dec.endOf(seq);
		}

		@Override
		public void encode(ASN1Encoder enc) throws ASN1Exception
		{
			int seq;

			seq = enc.encodeSequence();

			enc.encodeInteger(prime);
			enc.encodeInteger(generator);

			if(privateValueLength != null)
			if(privateValueLength.intValue() != 0)
			enc.encodeInteger(privateValueLength);

			enc.endOf(seq);
		}


		public BigInteger getG()
		{
			return generator;
		}

		public int getL()
		{
			return privateValueLength.intValue();
		}
  
		public BigInteger getP()
		{
			return prime;
		}
		
		public void setG(BigInteger generator)
		{
			modified = true;
			this.generator = generator;
		}

		public void setL(BigInteger value)
		{
			modified = true;
			this.privateValueLength = value;
		}
 
		public void setP(BigInteger prime)
		{
			modified = true;
			this.prime = prime;
		}
   }
}
